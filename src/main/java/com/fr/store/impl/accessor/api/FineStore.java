package com.fr.store.impl.accessor.api;

import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.cluster.pubsub.FinePubSub;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One connection to the key-value store (Redis). Strings are sent as UTF-8. close() gives the
 * connection back to where it came from.
 */
public interface FineStore {

    Long hlen(byte[] key);

    Long hlen(String key);

    Boolean hexists(byte[] key, byte[] field);

    Boolean hexists(String key, String field);

    byte[] hget(byte[] key, byte[] field);

    String hget(String key, String field);

    void hmset(byte[] key, Map<byte[], byte[]> hash);

    Map<byte[], byte[]> hgetAll(byte[] key);

    Set<byte[]> hkeys(byte[] key);

    FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, FineScanParams params);

    Long del(byte[] key);

    Boolean exists(String key);

    Long pexpire(byte[] key, long milliseconds);

    byte[] get(byte[] key);

    void set(byte[] key, byte[] value);

    byte[] getSet(byte[] key, byte[] value);

    Long incrBy(byte[] key, long increment);

    Long setnx(byte[] key, byte[] value);

    Long llen(byte[] key);

    Long rpush(byte[] key, byte[]... values);

    Long lrem(byte[] key, long count, byte[] value);

    byte[] lindex(byte[] key, long index);

    byte[] lpop(byte[] key);

    List<byte[]> lrange(byte[] key, long start, long stop);

    void ltrim(byte[] key, long start, long stop);

    Long sadd(byte[] key, byte[]... members);

    Long srem(byte[] key, byte[]... members);

    Boolean sismember(byte[] key, byte[] member);

    Long scard(byte[] key);

    Set<byte[]> smembers(byte[] key);

    Set<String> smembers(String key);

    Object eval(byte[] script, int keyCount, byte[]... params);

    Object eval(byte[] script, List<byte[]> keys, List<byte[]> args);

    Object eval(String script, int keyCount, String... params);

    Long publish(String channel, String message);

    /**
     * Blocks until every channel is unsubscribed. The pub/sub client is handed to finePubSub once
     * the subscription stands, so that it can unsubscribe.
     */
    void subscribe(FinePubSub finePubSub, String... channels);

    String ping();

    /**
     * Starts queuing writes; they run when the transaction's exec is called.
     */
    FineStoreTransaction multi();

    /**
     * Drops the connection, for one that is broken.
     */
    void disconnect();

    void close();
}
