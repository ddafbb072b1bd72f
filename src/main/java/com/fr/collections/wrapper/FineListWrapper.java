package com.fr.collections.wrapper;

import com.fr.collections.api.FineList;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a FineList and passes every call to the held list t.
 */
public class FineListWrapper<V> extends AbstractDelegatingCollectionWrapper<V, FineList<V>> implements FineList<V> {

    public FineListWrapper(FineList<V> fineList) {
        super(fineList, FineList.class);
    }

    @Override
    public boolean addAll(int index, @NotNull Collection<? extends V> c) {
        return t.addAll(index, c);
    }

    @Override
    public V get(int index) {
        return t.get(index);
    }

    @Override
    public V set(int index, V element) {
        return t.set(index, element);
    }

    @Override
    public void add(int index, V element) {
        t.add(index, element);
    }

    @Override
    public V remove(int index) {
        return t.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return t.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return t.lastIndexOf(o);
    }

    @Override
    @NotNull
    public ListIterator<V> listIterator() {
        return t.listIterator();
    }

    @Override
    @NotNull
    public ListIterator<V> listIterator(int index) {
        return t.listIterator(index);
    }

    @Override
    @NotNull
    public List<V> subList(int fromIndex, int toIndex) {
        return t.subList(fromIndex, toIndex);
    }
}
