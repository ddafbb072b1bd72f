package com.fr.data.impl;

/**
 * Tells the rows of one calculation of a data set from those of others, as a key of caches; equal
 * keys share a cached result.
 */
public interface DataCacheKey {
}
