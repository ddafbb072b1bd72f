package com.fr.stable;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in insertion order.
 */
public class ListMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public ListMap() {
    }
}
