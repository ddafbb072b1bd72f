package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineAtomicLong;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * A long kept as text under one key, changed with INCRBY and scripts so that every step is atomic on
 * the server. An unset key reads 0.
 */
public class RedisAtomicLong extends RedisObject implements FineAtomicLong {

    public RedisAtomicLong(String name, StoreCollectionsClient client, FineStorePool pool) {
        super(name, client, pool);
    }

    @Override
    public long get() {
        return parse(get(nameBytes));
    }

    @Override
    public void set(long newValue) {
        execute(store -> {
            store.set(nameBytes, encodeLongParameter(newValue));
            return null;
        });
    }

    @Override
    public void lazySet(long newValue) {
        set(newValue);
    }

    @Override
    public long getAndSet(long newValue) {
        byte[] old = execute(store -> store.getSet(nameBytes, encodeLongParameter(newValue)));
        return old == null ? 0 : parse(new String(old, java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public boolean compareAndSet(long expect, long update) {
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(getScriptById("atomicCompareAndSet")), 1, nameBytes,
                encodeLongParameter(expect), encodeLongParameter(update)));
    }

    @Override
    public boolean weakCompareAndSet(long expect, long update) {
        return compareAndSet(expect, update);
    }

    @Override
    public long getAndIncrement() {
        return getAndAdd(1);
    }

    @Override
    public long getAndDecrement() {
        return getAndAdd(-1);
    }

    @Override
    public long getAndAdd(long delta) {
        return addAndGet(delta) - delta;
    }

    @Override
    public long incrementAndGet() {
        return addAndGet(1);
    }

    @Override
    public long decrementAndGet() {
        return addAndGet(-1);
    }

    @Override
    public long addAndGet(long delta) {
        return execute(store -> store.incrBy(nameBytes, delta)).longValue();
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

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }
}
