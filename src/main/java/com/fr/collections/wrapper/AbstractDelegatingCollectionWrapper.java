package com.fr.collections.wrapper;

import com.fr.collections.api.FineCollectionObject;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the Collection methods to the held collection t; the list, set and queue wrappers add
 * the methods of their own interface.
 *
 * @param <V> the element type
 * @param <C> the interface the wrapper implements
 */
public abstract class AbstractDelegatingCollectionWrapper<V, C extends Collection<V>> extends AbstractCollectionWrapper<C> implements Collection<V> {

    public AbstractDelegatingCollectionWrapper(C t, Class<? extends FineCollectionObject> interfaceType) {
        super(t, interfaceType);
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
