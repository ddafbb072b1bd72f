package com.fr.collections.api;

import java.util.Set;

/**
 * A set shared under its name.
 */
public interface FineSet<V> extends Set<V>, FineCollectionObject {
}
