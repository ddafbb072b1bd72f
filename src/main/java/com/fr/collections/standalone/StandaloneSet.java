package com.fr.collections.standalone;

import com.fr.collections.api.FineSet;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single-node set, safe to use from several threads.
 */
public class StandaloneSet<V> extends AbstractSet<V> implements FineSet<V>, StandaloneObject {

    private final Set<V> set = ConcurrentHashMap.newKeySet();

    @Override
    public Iterator<V> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean add(V v) {
        return set.add(v);
    }

    @Override
    public boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public void clear() {
        set.clear();
    }
}
