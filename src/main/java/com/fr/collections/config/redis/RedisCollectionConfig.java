package com.fr.collections.config.redis;

import com.fr.collections.config.CollectionsConfig;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * The settings of the Redis collections: the server, the key prefix of every collection, and the
 * timings of the client's timer and of the lock watchdog (milliseconds).
 */
public class RedisCollectionConfig implements CollectionsConfig {

    public static final String TYPE = "redis";

    private static final RedisCollectionConfig INSTANCE = new RedisCollectionConfig();

    private String host = "localhost";
    private int port = 6379;
    private String password = "";
    private int maxConnection = 200;
    private int database = 0;
    private String keyPrefix = "";
    private boolean redisEnable = false;
    private int retryInterval = 100;
    private int timeout = 3000;
    private volatile long lockWatchdogTimeout = 30000L;

    public static RedisCollectionConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * The collections reach the store through the shared pool, whichever server it is on.
     */
    public FineStorePool getPool() {
        return FineStorePool.getPool();
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMaxConnection() {
        return maxConnection;
    }

    public void setMaxConnection(int maxConnection) {
        this.maxConnection = maxConnection;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix == null ? "" : keyPrefix;
    }

    public boolean isRedisEnable() {
        return redisEnable;
    }

    public void setRedisEnable(boolean redisEnable) {
        this.redisEnable = redisEnable;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public int getTimeout() {
        return timeout;
    }

    public long getLockWatchdogTimeout() {
        return lockWatchdogTimeout;
    }

    public void setLockWatchdogTimeout(long lockWatchdogTimeout) {
        this.lockWatchdogTimeout = lockWatchdogTimeout;
    }
}
