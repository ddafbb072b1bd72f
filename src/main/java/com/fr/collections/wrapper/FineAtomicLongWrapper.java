package com.fr.collections.wrapper;

import com.fr.collections.api.FineAtomicLong;

/**
 * Wraps a FineAtomicLong and passes every call unchanged to the held instance t. The superclass
 * receives the interface type alongside the instance.
 */
public class FineAtomicLongWrapper extends AbstractCollectionWrapper <FineAtomicLong> implements FineAtomicLong{

    public FineAtomicLongWrapper(FineAtomicLong fineAtomicLong) {
        super(fineAtomicLong, FineAtomicLong.class);
    }

    @Override
    public long get() {
        return t.get();
    }

    @Override
    public void set(long newValue) {
        t.set(newValue);
    }

    @Override
    public void lazySet(long newValue) {
        t.lazySet(newValue);
    }

    @Override
    public long getAndSet(long newValue) {
        return t.getAndSet(newValue);
    }

    @Override
    public boolean compareAndSet(long expectedValue, long newValue) {
        return t.compareAndSet(expectedValue, newValue);
    }

    /**
     * Like compareAndSet, but it may fail spuriously even when the value matches, so callers
     * should retry in a loop.
     */
    @Override
    public boolean weakCompareAndSet(long expectedValue, long newValue) {
        return t.weakCompareAndSet(expectedValue, newValue);
    }

    @Override
    public long getAndIncrement() {
        return t.getAndIncrement();
    }

    @Override
    public long getAndDecrement() {
        return t.getAndDecrement();
    }

    /**
     * Returns the value before the delta is added. addAndGet returns the value after. Neither
     * checks for overflow.
     */
    @Override
    public long getAndAdd(long delta) {
        return t.getAndAdd(delta);
    }

    @Override
    public long incrementAndGet() {
        return t.incrementAndGet();
    }

    @Override
    public long decrementAndGet() {
        return t.decrementAndGet();
    }

    @Override
    public long addAndGet(long delta) {
        return t.addAndGet(delta);
    }

    @Override
    public int intValue() {
        return t.intValue();
    }

    @Override
    public long longValue() {
        return t.longValue();
    }

    @Override
    public float floatValue() {
        return t.floatValue();
    }

    @Override
    public double doubleValue() {
        return t.doubleValue();
    }
}
