package com.fr.collections.api;

/**
 * An int that can be updated atomically, with the operations of {@link java.util.concurrent.atomic.AtomicInteger}.
 */
public interface FineAtomicInteger extends FineCollectionObject {

    int get();

    void set(int newValue);

    void lazySet(int newValue);

    int getAndSet(int newValue);

    boolean compareAndSet(int expect, int update);

    boolean weakCompareAndSet(int expect, int update);

    int getAndIncrement();

    int getAndDecrement();

    int getAndAdd(int delta);

    int incrementAndGet();

    int decrementAndGet();

    int addAndGet(int delta);

    int intValue();

    long longValue();

    float floatValue();

    double doubleValue();
}
