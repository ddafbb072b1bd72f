package com.fr.plugin.solution.sandbox.collection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collections that plugins may fill while the program runs, from any thread.
 */
public class PluginSandboxCollections {

    private PluginSandboxCollections() {
    }

    public static <K, V> Map<K, V> newSandboxMap() {
        return new ConcurrentHashMap<K, V>();
    }
}
