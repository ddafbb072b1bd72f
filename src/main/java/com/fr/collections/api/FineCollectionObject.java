package com.fr.collections.api;

/**
 * Marks every object a collection client hands out; the wrapper client rebinds the objects of this
 * type when the backend changes.
 */
public interface FineCollectionObject {
}
