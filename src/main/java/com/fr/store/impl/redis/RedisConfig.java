/*
 * Holds single-node Redis connection settings (host, port, password, pool size, database index,
 * table prefix and state cleanup interval) in configuration holders behind a lazily fetched
 * singleton. The defaults are localhost, 6379, an empty password, 200 connections, database 0 and
 * an empty prefix. The password is stored encrypted: the plain setter and getter encrypt and
 * decrypt, and the raw pair bypasses both. The prefix, suffix and separator strings are declared
 * here as shared public constants.
 */
package com.fr.store.impl.redis;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.security.encryption.storage.StorageEncryptors;

public class RedisConfig extends DefaultConfiguration {

    public static final String SUFFIX = "__";

    public static final String DEFAULT_PREFIX = "__fine_state_key_";

    public static final String UUID_SEPARATE = "-";

    /**
     * Volatile, so an instance assigned by one thread is visible to the others.
     */
    private static volatile RedisConfig instance = null;

    public static RedisConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(RedisConfig.class);
        }
        return instance;
    }

    private Conf<String> host = Holders.simple("localhost");

    private Conf<Integer> port = Holders.simple(6379);

    private Conf<String> password = Holders.simple("");

    private Conf<Integer> maxConnection = Holders.simple(200);

    private Conf<String> tableNamePrefix = Holders.simple("");

    //状态清理间隔
    private Conf<Integer> expireStateRemoveInterval = Holders.simple(300000);

    private Conf<Integer> database = Holders.simple(0);


    public String getHost() {
        return host.get();
    }

    public int getPort() {
        return port.get();
    }

    public void setHost(String host) {
        this.host.set(host);
    }

    public void setPort(int port) {
        this.port.set(port);
    }

    public void setPassword(String password) {
        this.password.set(StorageEncryptors.getInstance().encrypt(password));
    }

    /**
     * An empty stored value is returned directly instead of going to the decryptor; any other
     * value is decrypted.
     */
    public String getPassword() {
        String pwd = this.password.get();
        if ("".equals(pwd)) {
            return "";
        }
        return StorageEncryptors.getInstance().decrypt(pwd);
    }

    public String getRawPassword(){
        return password.get();
    }

    /**
     * Writes the value unchanged; getPassword will later decrypt it, so it should already be
     * encrypted.
     */
    public void setRawPassword(String password) {
        this.password.set(password);
    }

    public int getMaxConnection() {
        return maxConnection.get();
    }

    public void setMaxConnection(int maxConnection) {
        this.maxConnection.set(maxConnection);
    }

    public String getTableNamePrefix() {
        return tableNamePrefix.get();
    }

    public void setTableNamePrefix(String tableNamePrefix) {
        this.tableNamePrefix.set(tableNamePrefix);
    }

    public int getExpireStateRemoveInterval() {
        return expireStateRemoveInterval.get();
    }

    public void setExpireStateRemoveInterval(int expireStateRemoveInterval) {
        this.expireStateRemoveInterval.set(expireStateRemoveInterval);
    }

    public int getDatabase() {
        return database.get();
    }

    public void setDatabase(int database) {
        this.database.set(database);
    }

    /**
     * Gives the copy its own clone of every one of the seven holders, so the copy and the original
     * do not share holder references.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        RedisConfig redisConfig = (RedisConfig) super.clone();
        redisConfig.host = (Conf<String>) this.host.clone();
        redisConfig.port = (Conf<Integer>) this.port.clone();
        redisConfig.password = (Conf<String>) this.password.clone();
        redisConfig.maxConnection = (Conf<Integer>) this.maxConnection.clone();
        redisConfig.tableNamePrefix = (Conf<String>) this.tableNamePrefix.clone();
        redisConfig.expireStateRemoveInterval = (Conf<Integer>) this.expireStateRemoveInterval.clone();
        redisConfig.database = (Conf<Integer>) this.database.clone();
        return redisConfig;
    }

}
