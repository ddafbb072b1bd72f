package com.fr.data.index.hash;

/**
 * A key of a hash index: equal keys find the same rows.
 */
public interface IndexKey {
}
