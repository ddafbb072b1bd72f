package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineQueue;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.NoSuchElementException;

/**
 * A FIFO queue over one Redis list: offered at the tail, polled from the head.
 */
public class RedisQueue<V> extends RedisList<V> implements FineQueue<V> {

    public RedisQueue(String name, StoreCollectionsClient client, FineStorePool pool) {
        super(name, client, pool);
    }

    @Override
    public boolean offer(V v) {
        return add(v);
    }

    @Override
    public V remove() {
        V value = poll();
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }

    @Override
    public V poll() {
        return decodeValue(lpop(nameBytes));
    }

    @Override
    public V element() {
        V value = peek();
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }

    @Override
    public V peek() {
        return decodeValue(lindex(nameBytes, 0));
    }
}
