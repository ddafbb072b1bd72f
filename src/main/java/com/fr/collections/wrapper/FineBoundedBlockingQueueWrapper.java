/*
 * Wraps a bounded blocking queue and forwards every queue, blocking-queue and collection call to a
 * field inherited from AbstractCollectionWrapper, with results returned unchanged. The constructor
 * hands the wrapped queue, the interface class and the capacity to that superclass. None of the
 * methods here check the capacity, so whether an insert fails, returns false or blocks when the
 * queue is full is decided by the wrapped queue.
 */
package com.fr.collections.wrapper;

import com.fr.collections.api.FineBoundedBlockingQueue;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FineBoundedBlockingQueueWrapper <V> extends AbstractCollectionWrapper <FineBoundedBlockingQueue<V>> implements FineBoundedBlockingQueue<V>{

    /**
     * The capacity goes only to the superclass; nothing in this class reads it.
     */
    public FineBoundedBlockingQueueWrapper(FineBoundedBlockingQueue<V> queue, int capacity) {
        super(queue, FineBoundedBlockingQueue.class, capacity);
    }


    @Override
    public boolean add(@NotNull V v) {
        return t.add(v);
    }

    @Override
    public boolean offer(@NotNull V v) {
        return t.offer(v);
    }

    @Override
    public void put(@NotNull V v) throws InterruptedException {
        // Blocks while the wrapped queue has no room; an interrupt propagates as
        // InterruptedException.
        t.put(v);
    }

    @Override
    public boolean offer(V v, long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        // Returns false if no room appears within the timeout, as decided by the wrapped queue.
        return t.offer(v, timeout, unit);
    }

    @NotNull
    @Override
    public V take() throws InterruptedException {
        // Blocks until an element is available, so it never returns null.
        return t.take();
    }

    @Nullable
    @Override
    public V poll(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        // Returns null on timeout, which is why the result is marked nullable.
        return t.poll(timeout, unit);
    }

    @Override
    public int remainingCapacity() {
        return t.remainingCapacity();
    }

    @Override
    public boolean remove(Object v) {
        return t.remove(v);
    }

    @Override
    public boolean contains(Object v) {
        return t.contains(v);
    }

    @Override
    public int drainTo(@NotNull Collection<? super V> c) {
        // Returns how many elements were moved into c.
        return t.drainTo(c);
    }

    @Override
    public int drainTo(@NotNull Collection<? super V> c, int maxElements) {
        return t.drainTo(c, maxElements);
    }

    @Override
    public V remove() {
        return t.remove();
    }

    @Override
    public V poll() {
        return t.poll();
    }

    @Override
    public V element() {
        return t.element();
    }

    @Override
    public V peek() {
        return t.peek();
    }

    @Override
    public int size() {
        return t.size();
    }

    @Override
    public boolean isEmpty() {
        return t.isEmpty();
    }

    @NotNull
    @Override
    public Iterator<V> iterator() {
        // The wrapped queue's own iterator is returned, so removals through it act on that queue.
        return t.iterator();
    }

    @NotNull
    @Override
    public Object[] toArray() {
        return t.toArray();
    }

    @NotNull
    @Override
    public <T> T[] toArray(@NotNull T[] a) {
        return t.toArray(a);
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
