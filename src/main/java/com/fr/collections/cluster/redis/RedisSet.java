package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineSet;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A java.util.Set over one Redis set. Iteration works on a copy of the members read at its start.
 */
public class RedisSet<V> extends RedisObject implements FineSet<V> {

    private final Set<V> view = new AbstractSet<V>() {
        @Override
        public Iterator<V> iterator() {
            final Iterator<V> members = RedisSet.this.<V>decodeValues(new ArrayList<byte[]>(execute(store -> store.smembers(nameBytes)))).iterator();
            return new Iterator<V>() {
                private V current;

                @Override
                public boolean hasNext() {
                    return members.hasNext();
                }

                @Override
                public V next() {
                    current = members.next();
                    return current;
                }

                @Override
                public void remove() {
                    RedisSet.this.remove(current);
                }
            };
        }

        @Override
        public int size() {
            return RedisSet.this.size();
        }
    };

    public RedisSet(String name, StoreCollectionsClient client, FineStorePool pool) {
        super(name, client, pool);
    }

    @Override
    public int size() {
        return INT_CONVERTOR.convert(execute(store -> store.scard(nameBytes)));
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object o) {
        checkValue(o);
        return execute(store -> store.sismember(nameBytes, encodeValue(o)));
    }

    @Override
    public Iterator<V> iterator() {
        return view.iterator();
    }

    @Override
    public Object[] toArray() {
        return view.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return view.toArray(a);
    }

    @Override
    public boolean add(V v) {
        checkValue(v);
        return execute(store -> store.sadd(nameBytes, encodeValue(v))) > 0;
    }

    @Override
    public boolean remove(Object o) {
        checkValue(o);
        return execute(store -> store.srem(nameBytes, encodeValue(o))) > 0;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return view.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends V> c) {
        if (c.isEmpty()) {
            return false;
        }
        List<byte[]> values = encodeParameters(c);
        return execute(store -> store.sadd(nameBytes, values.toArray(new byte[0][]))) > 0;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return view.retainAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        if (c.isEmpty()) {
            return false;
        }
        List<byte[]> values = encodeParameters(c);
        return execute(store -> store.srem(nameBytes, values.toArray(new byte[0][]))) > 0;
    }

    @Override
    public void clear() {
        delete();
    }

    @Override
    public boolean equals(Object o) {
        return view.equals(o);
    }

    @Override
    public int hashCode() {
        return view.hashCode();
    }
}
