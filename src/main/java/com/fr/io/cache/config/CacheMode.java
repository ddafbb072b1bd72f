package com.fr.io.cache.config;

/**
 * How resources are cached in memory.
 */
public enum CacheMode {
    /**
     * No cache: every read goes to the repository.
     */
    NONE,
    /**
     * Files read are kept until they change through the program or on disk.
     */
    PASSIVE,
    /**
     * As PASSIVE, and the repository in service is marked as cached in real time.
     */
    ACTIVE
}
