package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineAtomicInteger;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * A int kept as text under one key, changed with INCRBY and scripts so that every step is atomic on
 * the server. An unset key reads 0.
 */
public class RedisAtomicInteger extends RedisObject implements FineAtomicInteger {

    public RedisAtomicInteger(String name, StoreCollectionsClient client, FineStorePool pool) {
        super(name, client, pool);
    }

    @Override
    public int get() {
        return parse(get(nameBytes));
    }

    @Override
    public void set(int newValue) {
        execute(store -> {
            store.set(nameBytes, encodeLongParameter(newValue));
            return null;
        });
    }

    @Override
    public void lazySet(int newValue) {
        set(newValue);
    }

    @Override
    public int getAndSet(int newValue) {
        byte[] old = execute(store -> store.getSet(nameBytes, encodeLongParameter(newValue)));
        return old == null ? 0 : parse(new String(old, java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public boolean compareAndSet(int expect, int update) {
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(getScriptById("atomicCompareAndSet")), 1, nameBytes,
                encodeLongParameter(expect), encodeLongParameter(update)));
    }

    @Override
    public boolean weakCompareAndSet(int expect, int update) {
        return compareAndSet(expect, update);
    }

    @Override
    public int getAndIncrement() {
        return getAndAdd(1);
    }

    @Override
    public int getAndDecrement() {
        return getAndAdd(-1);
    }

    @Override
    public int getAndAdd(int delta) {
        return addAndGet(delta) - delta;
    }

    @Override
    public int incrementAndGet() {
        return addAndGet(1);
    }

    @Override
    public int decrementAndGet() {
        return addAndGet(-1);
    }

    @Override
    public int addAndGet(int delta) {
        return (int) execute(store -> store.incrBy(nameBytes, delta)).longValue();
    }

    @Override
    public int intValue() {
        return (int) get();
    }

    @Override
    public long longValue() {
        return get();
    }

    @Override
    public float floatValue() {
        return get();
    }

    @Override
    public double doubleValue() {
        return get();
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
