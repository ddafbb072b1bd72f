package com.fr.collections.wrapper;

import com.fr.collections.api.FineSet;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a FineSet and passes every call to the held set t.
 */
public class FineSetWrapper<V> extends AbstractCollectionWrapper<FineSet<V>> implements FineSet<V> {

    public FineSetWrapper(FineSet<V> fineSet) {
        super(fineSet, FineSet.class);
    }

    @Override
    public int size() {
        return t.size();
    }

    @Override
    public boolean isEmpty() {
        return t.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return t.contains(o);
    }

    @Override
    @NotNull
    public Iterator<V> iterator() {
        return t.iterator();
    }

    @Override
    @NotNull
    public Object[] toArray() {
        return t.toArray();
    }

    @Override
    @NotNull
    public <T1> T1[] toArray(@NotNull T1[] a) {
        return t.toArray(a);
    }

    @Override
    public boolean add(V v) {
        return t.add(v);
    }

    @Override
    public boolean remove(Object o) {
        return t.remove(o);
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> c) {
        return t.containsAll(c);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends V> c) {
        return t.addAll(c);
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> c) {
        return t.removeAll(c);
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> c) {
        return t.retainAll(c);
    }

    @Override
    public void clear() {
        t.clear();
    }
}
