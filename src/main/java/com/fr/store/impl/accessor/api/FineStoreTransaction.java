package com.fr.store.impl.accessor.api;

/**
 * The writes queued in one store transaction (MULTI); exec sends them as one step.
 */
public interface FineStoreTransaction {

    void hset(byte[] key, byte[] field, byte[] value);

    void hset(String key, String field, String value);

    void hdel(byte[] key, byte[] field);

    void hdel(String key, String field);

    void sadd(String key, String member);

    void srem(String key, String member);

    void del(String key);

    void del(byte[] key);

    /**
     * Runs the queued writes.
     */
    void exec();

    /**
     * Drops the queued writes.
     */
    void discard();
}
