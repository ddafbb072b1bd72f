package com.fr.collections.cluster.redis;

import com.fr.collections.cluster.params.FineScanResult;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a cursor scan batch by batch: the next batch is fetched when the current one is used up,
 * until the cursor comes back to "0".
 *
 * @param <T> what the iterator gives
 * @param <E> what the scan gives
 */
public abstract class BaseIterator<T, E> implements Iterator<T> {

    private static final String CURSOR_START = "0";

    private Iterator<E> batch;
    private String cursor;
    private E current;
    private boolean removable;

    protected abstract FineScanResult<E> iterator(long cursor);

    protected abstract T getValue(E entry);

    protected abstract void remove(E entry);

    @Override
    public boolean hasNext() {
        while (batch == null || !batch.hasNext()) {
            if (CURSOR_START.equals(cursor)) {
                return false;
            }
            FineScanResult<E> result = iterator(cursor == null ? 0L : Long.parseLong(cursor));
            cursor = result.getCursor();
            batch = result.getResult().iterator();
        }
        return true;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        current = batch.next();
        removable = true;
        return getValue(current);
    }

    @Override
    public void remove() {
        if (!removable) {
            throw new IllegalStateException();
        }
        remove(current);
        removable = false;
    }
}
