package com.fr.collections.standalone.map;

import com.fr.collections.api.FineMap;
import com.fr.collections.standalone.StandaloneObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Single-node map, safe to use from several threads.
 */
public class StandaloneMap<K, V> extends ConcurrentHashMap<K, V> implements FineMap<K, V>, StandaloneObject {

    private static final long serialVersionUID = -1516361463916624352L;

    private final String name;

    public StandaloneMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
