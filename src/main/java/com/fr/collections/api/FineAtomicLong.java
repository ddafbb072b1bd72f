package com.fr.collections.api;

/**
 * A long that can be updated atomically, with the operations of {@link java.util.concurrent.atomic.AtomicLong}.
 */
public interface FineAtomicLong extends FineCollectionObject {

    long get();

    void set(long newValue);

    void lazySet(long newValue);

    long getAndSet(long newValue);

    boolean compareAndSet(long expect, long update);

    boolean weakCompareAndSet(long expect, long update);

    long getAndIncrement();

    long getAndDecrement();

    long getAndAdd(long delta);

    long incrementAndGet();

    long decrementAndGet();

    long addAndGet(long delta);

    int intValue();

    long longValue();

    float floatValue();

    double doubleValue();
}
