package com.fr.collections.api;

import java.util.List;

/**
 * A list shared under its name.
 */
public interface FineList<V> extends List<V>, FineCollectionObject {
}
