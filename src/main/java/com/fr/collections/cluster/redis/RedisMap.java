/*
 * Presents a Redis hash, named by the object's path, as a java.util.Map with no local copy of its
 * entries. Plain reads and writes use single hash commands (HLEN, HEXISTS, HGET, HMSET, DEL). put,
 * putIfAbsent, remove, both replace forms and containsValue each run a server-side script fetched
 * by id, so check and write happen in one atomic call. Keys and values go through the codec's map
 * key and map value coders. keySet, values and entrySet are views that store nothing: their
 * iterators page through the hash with HSCAN via BaseIterator, and their removals write through to
 * the map.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineMap;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RedisMap<K, V> extends RedisObject implements FineMap<K, V> {

    public RedisMap(String path, StoreCollectionsClient collectionsClient, RedisCollectionConfig config, FineStorePool pool) {
        super(path, collectionsClient, pool);
    }

    /**
     * HLEN reply as an int; a missing key gives 0.
     */
    @Override
    public int size() {
        return hlen(nameBytes).intValue();
    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    @Override
    public boolean containsKey(Object o) {
        checkKey(o);
        return containsKeyOperation(o);
    }

    /**
     * The cast only fixes the generic type; the value is encoded with the map value encoder, and
     * the result is true only when mapContainsValueOperation replies RET_SUCCESS_OBJ.
     */
    @Override
    public boolean containsValue(Object o) {
        checkValue(o);
        return containsValueOperation((V) o);
    }

    @Override
    public V get(Object o) {
        checkKey(o);
        return getOperation((K) o);
    }

    @Override
    public V put(K k, V v) {
        checkKey(k);
        checkValue(v);
        return putOperation(k, v);
    }

    @Override
    public V remove(Object o) {
        checkKey(o);
        return removeOperation((K) o);
    }

    /**
     * Only the map as a whole passes through checkValue; its keys and values are encoded without
     * checkKey or checkValue.
     */
    @Override
    public void putAll(@NotNull Map<? extends K, ? extends V> map) {
        checkValue(map);
        putAllOperation(map);
    }

    @Override
    public void clear() {
        // DEL removes the whole hash key, so every view sees the map as empty afterwards.
        del(nameBytes);
    }

    @Override
    @NotNull
    public Set<K> keySet() {
        // Each call builds a new view object that reads the hash anew for every operation.
        return new KeySet();
    }

    @Override
    @NotNull
    public Collection<V> values() {
        return new Values();
    }

    @Override
    @NotNull
    public Set<Map.Entry<K, V>> entrySet() {
        return new EntrySet();
    }

    /**
     * Runs one script, so the absence check and the write cannot be split by another client.
     */
    @Override
    public V putIfAbsent(@NotNull K key, V value) {
        checkKey(key);
        checkValue(value);
        return putIfAbsentOperation(key, value);
    }

    @Override
    public boolean remove(@NotNull Object key, Object value) {
        checkKey(key);
        checkValue(value);
        return removeOperation(key, value);
    }

    @Override
    public boolean replace(@NotNull K key, @NotNull V oldValue, @NotNull V newValue) {
        checkKey(key);
        checkValue(oldValue);
        checkValue(newValue);
        return replaceOperation(key, oldValue, newValue);
    }

    @Override
    public V replace(@NotNull K key, @NotNull V newValue) {
        checkKey(key);
        checkValue(newValue);
        return replaceOperation(key, newValue);
    }

    protected boolean containsKeyOperation(Object key) {
        // HEXISTS on the encoded key.
        return hexists(nameBytes, encodeMapKey(key));
    }

    protected boolean containsValueOperation(V value) {
        return  RET_SUCCESS_OBJ.equals(
                eval(
                        encodeString(getScriptById("mapContainsValueOperation")),
                        1,
                       nameBytes,
                        encodeMapValue(value)
                )
        );
    }

    protected V removeOperation(K key) {
        // The script's byte-array reply is decoded with the map value decoder as the returned
        // value.
        return decodeMapValue((byte[]) eval(
                encodeString(getScriptById("mapRemoveOperation")),
                1,
                nameBytes,
                encodeMapKey(key)
        ));
    }

    protected boolean removeOperation(Object key, Object value) {
        // True only when the mapRemoveOperation2 script replies RET_SUCCESS_OBJ.
        return  RET_SUCCESS_OBJ.equals(
                eval(
                        encodeString(getScriptById("mapRemoveOperation2")),
                        1,
                        nameBytes,
                        encodeMapKey(key),
                        encodeMapValue(value)
                )
        );
    }

    protected V replaceOperation(K key, V newValue) {
        return decodeMapValue((byte[]) eval(
                encodeString(getScriptById("mapReplaceOperation")),
                1,
                nameBytes,
                encodeMapKey(key),
                encodeMapValue(newValue)
        ));
    }

    boolean replaceOperation(K key, V oldValue, V newValue) {
        return  RET_SUCCESS_OBJ.equals(
                eval(
                        encodeString(getScriptById("mapReplaceOperation2")),
                        1,
                        nameBytes,
                        encodeMapKey(key),
                        encodeMapValue(oldValue),
                        encodeMapValue(newValue)
                )
        );
    }

    protected V putOperation(K key, V value) {
        // Put runs as a script rather than HSET, and its byte-array reply is decoded as the method
        // result.
        return decodeMapValue((byte[])eval(
                encodeString(getScriptById("mapPutOperation")),
                1,
                nameBytes,
                encodeMapKey(key),
                encodeMapValue(value)
        ));
    }

    protected void putAllOperation(Map<? extends K, ? extends V> map) {
        // An empty map returns early because HMSET needs at least one field-value pair.
        if (map.isEmpty()) {
            return;
        }

        // byte[] keys compare by identity in a HashMap, so every encoded entry stays separate
        // before the single HMSET.
        Map<byte[], byte[]> args = new HashMap<byte[], byte[]>();
        for (Map.Entry<? extends K, ? extends V> en : map.entrySet()) {
            args.put(encodeMapKey(en.getKey()), encodeMapValue(en.getValue()));
        }

        hmset(nameBytes, args);
    }

    protected V putIfAbsentOperation(K key, V value) {
        return decodeMapValue((byte[])eval(
                        encodeString(getScriptById("mapPutIfAbsentOperation")),
                        1,
                        nameBytes,
                        encodeMapKey(key),
                        encodeMapValue(value))
        );
    }

    protected V getOperation(K key) {
        byte[] name = encodeMapKey(key);

        // HGET replies nil for a missing field, and that reply is passed to decodeMapValue.
        return decodeMapValue(hget(nameBytes, name));
    }

    final class KeySet extends AbstractSet<K> {
        public KeySet() {}

        @Override
        public Iterator<K> iterator() {
            return new BaseIterator<K, Map.Entry<byte[], byte[]>>() {

                @Override
                protected FineScanResult<Map.Entry<byte[], byte[]>> iterator(long cursor) {
                    return RedisMap.this.getScanResult(cursor);
                }

                @Override
                protected K getValue(Map.Entry<byte[], byte[]> entry) {
                    return RedisMap.this.decodeMapKey(entry.getKey());
                }

                @Override
                protected void remove(Map.Entry<byte[], byte[]> entry) {
                    // The scanned key bytes are decoded and removed by key through the script
                    // path.
                    RedisMap.this.remove(RedisMap.this.decodeMapKey(entry.getKey()));
                }
            };
        }

        @Override
        public boolean contains(Object o) {
            return RedisMap.this.containsKey(o);
        }

        @Override
        public boolean remove(Object o) {
            // True only when the removal returned a non-null previous value.
            return RedisMap.this.remove(o) != null;
        }

        @Override
        public int size() {
            return RedisMap.this.size();
        }

        @Override
        public void clear() {
            RedisMap.this.clear();
        }
    }

    /**
     * contains uses the server-side value search; since remove is not overridden,
     * AbstractCollection.remove walks the iterator and removes through it.
     */
    final class Values extends AbstractCollection<V> {
        public Values() {}

        @Override
        public Iterator<V> iterator() {
            return new BaseIterator<V, Map.Entry<byte[], byte[]> >() {

                @Override
                protected FineScanResult<Map.Entry<byte[], byte[]>> iterator(long cursor) {
                    return RedisMap.this.getScanResult(cursor);
                }

                @Override
                protected V getValue(Map.Entry<byte[], byte[]> entry) {
                    return RedisMap.this.decodeMapValue(entry.getValue());
                }

                @Override
                protected void remove(Map.Entry<byte[], byte[]> entry) {
                    RedisMap.this.remove(RedisMap.this.decodeMapKey(entry.getKey()));
                }
            };
        }

        @Override
        public boolean contains(Object o) {
            return RedisMap.this.containsValue(o);
        }

        @Override
        public int size() {
            return RedisMap.this.size();
        }

        @Override
        public void clear() {
            RedisMap.this.clear();
        }
    }

    final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
        public EntrySet() {}

        @Override
        public final Iterator<Map.Entry<K, V>> iterator() {
            return new BaseIterator<Map.Entry<K, V>, Map.Entry<byte[], byte[]> >() {

                @Override
                protected FineScanResult<Map.Entry<byte[], byte[]>> iterator(long cursor) {
                    return RedisMap.this.getScanResult(cursor);
                }

                @Override
                protected Map.Entry<K, V> getValue(final Map.Entry<byte[], byte[]> entry) {
                    // getKey and getValue decode the bytes captured by the scan, so getValue does
                    // not reflect a later setValue; setValue writes through with put and returns
                    // its result.
                    return new Map.Entry<K, V>() {
                        @Override
                        public K getKey() {
                            return RedisMap.this.decodeMapKey(entry.getKey());
                        }

                        @Override
                        public V getValue() {
                            return RedisMap.this.decodeMapValue(entry.getValue());
                        }

                        @Override
                        public V setValue(V value) {
                            return RedisMap.this.put(RedisMap.this.decodeMapKey(entry.getKey()), value);
                        }
                    };
                }

                @Override
                protected void remove(Map.Entry<byte[], byte[]> entry) {
                    RedisMap.this.remove(RedisMap.this.decodeMapKey(entry.getKey()));
                }
            };
        }

        @Override
        public final boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }

            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
            Object key = entry.getKey();
            // A missing key yields null from get and therefore false; otherwise values are
            // compared with equals.
            Object curr = RedisMap.this.get(key);

            return curr != null && curr.equals(entry.getValue());
        }

        @Override
        public final boolean remove(Object o) {
            if (o instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                Object key = entry.getKey();
                Object value = entry.getValue();

                // Removes only if the stored value still matches, using the two-argument remove
                // script.
                return RedisMap.this.remove(key, value);
            }

            return false;
        }

        @Override
        public final int size() {
            return RedisMap.this.size();
        }

        @Override
        public final void clear() {
            RedisMap.this.clear();
        }
    }

    //---------------------------------------------Util---------------------------------------------------------------

    protected K decodeMapKey(byte[] k) {
        return decodeValue(k, codec.getMapKeyDecoder());
    }

    /**
     * These helpers apply the codec's dedicated map key and map value coders rather than the plain
     * value coder used elsewhere.
     */
    protected V decodeMapValue(byte[] v) {
        return decodeValue(v, codec.getMapValueDecoder());
    }

    protected byte[] encodeMapValue(Object o) {
        return encodeValue(o, codec.getMapValueEncoder());
    }

    protected byte[] encodeMapKey(Object o) {
        return encodeValue(o, codec.getMapKeyEncoder());
    }

    protected FineScanResult<Map.Entry<byte[], byte[]>> getScanResult(long cursor) {
        // Pages are requested with COUNT 10, which HSCAN treats as a hint, so a page can hold more
        // or fewer entries.
        return getScanResult(cursor, 10);
    }

    protected FineScanResult<Map.Entry<byte[], byte[]>> getScanResult(long cursor, int count) {
        FineScanParams params = new FineScanParams();
        params.setCount(count);

        // The cursor is sent as an encoded parameter together with the COUNT option, and raw
        // field-value pairs come back for BaseIterator to decode.
        return hscan(nameBytes, encodeLongParameter(cursor), params);
    }

}
