package com.fr.store.impl.redis;

/**
 * The simple lock of the state service on a Redis cluster: each key goes to the node of its slot,
 * so the lock works as on one server.
 */
public class RedisClusterLock extends RedisLock {
}
