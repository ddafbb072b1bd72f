package com.fr.config.holder;

/**
 * What happened to a setting held in the resident cache.
 */
public enum ResidentCacheEventType {
    /**
     * The setting was saved (new or changed).
     */
    ADD
}
