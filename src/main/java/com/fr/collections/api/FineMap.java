package com.fr.collections.api;

import java.util.Map;

/**
 * A map shared under its name.
 */
public interface FineMap<K, V> extends Map<K, V>, FineCollectionObject {
}
