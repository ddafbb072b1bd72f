/*
 * Implements the atomic-integer interface by handing every call, with unchanged arguments and
 * result, to a field inherited from AbstractCollectionWrapper. The constructor passes the wrapped
 * counter and the interface class up to that superclass. No method adds checks, locking or
 * caching, so atomicity and ordering depend entirely on the wrapped counter.
 */
package com.fr.collections.wrapper;

import com.fr.collections.api.FineAtomicInteger;

public class FineAtomicIntegerWrapper extends AbstractCollectionWrapper <FineAtomicInteger> implements FineAtomicInteger{

    public FineAtomicIntegerWrapper(FineAtomicInteger fineAtomicInteger) {
        // The interface class is passed along with the counter so the superclass knows which type
        // it wraps.
        super(fineAtomicInteger, FineAtomicInteger.class);
    }

    @Override
    public int get() {
        return t.get();
    }

    @Override
    public void set(int newValue) {
        t.set(newValue);
    }

    @Override
    public void lazySet(int newValue) {
        t.lazySet(newValue);
    }

    @Override
    public int getAndSet(int newValue) {
        return t.getAndSet(newValue);
    }

    @Override
    public boolean compareAndSet(int expectedValue, int newValue) {
        // The boolean result is forwarded as is; callers retry on false.
        return t.compareAndSet(expectedValue, newValue);
    }

    @Override
    public boolean weakCompareAndSet(int expectedValue, int newValue) {
        return t.weakCompareAndSet(expectedValue, newValue);
    }

    @Override
    public int getAndIncrement() {
        // Getters named getAndX return the value before the change and XAndGet return it after,
        // e.g. from 5, getAndIncrement gives 5 and incrementAndGet gives 6.
        return t.getAndIncrement();
    }

    @Override
    public int getAndDecrement() {
        return t.getAndDecrement();
    }

    @Override
    public int getAndAdd(int delta) {
        return t.getAndAdd(delta);
    }

    @Override
    public int incrementAndGet() {
        return t.incrementAndGet();
    }

    @Override
    public int decrementAndGet() {
        return t.decrementAndGet();
    }

    @Override
    public int addAndGet(int delta) {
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
