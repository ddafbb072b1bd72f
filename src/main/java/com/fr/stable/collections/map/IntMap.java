package com.fr.stable.collections.map;

import java.io.Serializable;

/**
 * A hash map with primitive int keys, so lookups do not box the key. Open addressing with linear
 * probing; entries are never removed. The methods are synchronized, so a lookup never sees a
 * half-resized table.
 */
public class IntMap<V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_CAPACITY = 16;

    private int[] keys = new int[DEFAULT_CAPACITY];
    private Object[] values = new Object[DEFAULT_CAPACITY];
    private boolean[] used = new boolean[DEFAULT_CAPACITY];
    private int size;

    public IntMap() {
    }

    /**
     * Returns the value for the key, or null when the key has no entry.
     */
    @SuppressWarnings("unchecked")
    public synchronized V get(int key) {
        int i = indexOf(key, keys, used);
        return used[i] ? (V) values[i] : null;
    }

    /**
     * Stores the value under the key and returns the value it replaced, or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized V put(int key, V value) {
        int i = indexOf(key, keys, used);
        if (used[i]) {
            V old = (V) values[i];
            values[i] = value;
            return old;
        }
        used[i] = true;
        keys[i] = key;
        values[i] = value;
        // Keep the table at most half full so probe runs stay short.
        if (++size * 2 > keys.length) {
            grow();
        }
        return null;
    }

    private void grow() {
        int[] oldKeys = keys;
        Object[] oldValues = values;
        boolean[] oldUsed = used;
        keys = new int[oldKeys.length * 2];
        values = new Object[oldKeys.length * 2];
        used = new boolean[oldKeys.length * 2];
        for (int j = 0; j < oldKeys.length; j++) {
            if (oldUsed[j]) {
                int i = indexOf(oldKeys[j], keys, used);
                used[i] = true;
                keys[i] = oldKeys[j];
                values[i] = oldValues[j];
            }
        }
    }

    /**
     * The slot holding the key, or the free slot where it would go.
     */
    private static int indexOf(int key, int[] keys, boolean[] used) {
        int mask = keys.length - 1;
        int h = key * 0x9E3779B9;
        int i = (h ^ (h >>> 16)) & mask;
        while (used[i] && keys[i] != key) {
            i = (i + 1) & mask;
        }
        return i;
    }
}
