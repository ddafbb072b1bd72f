package com.fr.collections.api;

/**
 * Marks a collection object whose entries can expire.
 */
public interface FineCacheObject {
}
