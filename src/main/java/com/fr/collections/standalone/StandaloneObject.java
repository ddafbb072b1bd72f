package com.fr.collections.standalone;

/**
 * Marks the collection objects of the single-node backend.
 */
public interface StandaloneObject {
}
