package com.fr.collections.wrapper;

import com.fr.collections.api.FineList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a FineList and passes every call to the held list t.
 */
public class FineListWrapper<V> extends AbstractCollectionWrapper<FineList<V>> implements FineList<V> {

    public FineListWrapper(FineList<V> fineList) {
        super(fineList, FineList.class);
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
