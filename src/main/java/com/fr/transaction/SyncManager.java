package com.fr.transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The resources of the configuration transaction open on the current thread: the pools of the
 * batch submit DAOs ("Entity_Batch", "ClassHelper_Batch", maps from id to the record saved last)
 * and whatever else the transaction collects until it ends.
 */
public final class SyncManager {

    private static final String ENTITY_POOL = "Entity_Batch";
    private static final String CLASS_HELPER_POOL = "ClassHelper_Batch";

    private static final ThreadLocal<Map<String, Object>> RESOURCES = new ThreadLocal<Map<String, Object>>();

    private SyncManager() {
    }

    /**
     * @return whether a transaction is open on this thread
     */
    public static boolean isSyncing() {
        return RESOURCES.get() != null;
    }

    /**
     * Opens a transaction on this thread, with empty pools.
     *
     * @throws IllegalStateException when one is already open
     */
    static void begin() {
        if (isSyncing()) {
            throw new IllegalStateException("A configuration transaction is already open");
        }
        Map<String, Object> resources = new HashMap<String, Object>();
        resources.put(ENTITY_POOL, new LinkedHashMap<Object, Object>());
        resources.put(CLASS_HELPER_POOL, new LinkedHashMap<Object, Object>());
        RESOURCES.set(resources);
    }

    /**
     * Ends the transaction of this thread, dropping what it collected.
     */
    static void end() {
        RESOURCES.remove();
    }

    /**
     * @return a copy of the resources of the open transaction (maps, sets and lists copied), to go
     *         back to with {@link #restore(Map)}
     */
    static Map<String, Object> snapshot() {
        Map<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : RESOURCES.get().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                value = new LinkedHashMap<Object, Object>((Map<?, ?>) value);
            } else if (value instanceof Set) {
                value = new LinkedHashSet<Object>((Set<?>) value);
            } else if (value instanceof List) {
                value = new ArrayList<Object>((List<?>) value);
            }
            copy.put(entry.getKey(), value);
        }
        return copy;
    }

    /**
     * Puts the open transaction back to a snapshot, dropping what it collected since.
     */
    static void restore(Map<String, Object> snapshot) {
        RESOURCES.set(snapshot);
    }

    /**
     * @return the resource of the open transaction, or null when there is none (or no transaction)
     */
    public static Object getResource(String key) {
        Map<String, Object> resources = RESOURCES.get();
        return resources == null ? null : resources.get(key);
    }

    /**
     * Keeps a resource in the open transaction until it ends.
     *
     * @throws IllegalStateException when no transaction is open
     */
    public static void bindResource(String key, Object value) {
        Map<String, Object> resources = RESOURCES.get();
        if (resources == null) {
            throw new IllegalStateException("No configuration transaction is open");
        }
        resources.put(key, value);
    }
}
