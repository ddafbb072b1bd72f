/*
 * Keeps Redis cluster settings (node list, shared password and connection cap) in configuration
 * holders, reached through a lazily fetched singleton. Passwords are stored encrypted: setPassword
 * encrypts before storing and getPassword picks a value and decrypts it, while the raw pair moves
 * the stored form unchanged. The node collection is persisted under the identifier "servers".
 */
package com.fr.store.impl.redis;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.security.encryption.storage.StorageEncryptors;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RedisClusterConfig extends DefaultConfiguration {

    private static RedisClusterConfig instance = null;

    public static RedisClusterConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(RedisClusterConfig.class);
        }
        return instance;
    }

    private Conf<String> password = Holders.simple("");

    @Identifier("servers")
    private ObjectColConf<Collection<HostAndPort>> nodes = Holders.objCollection(new ArrayList<>(), HostAndPort.class);

    private Conf<Integer> maxConnection = Holders.simple(200);

    /**
     * Takes the first node whose password is non-empty, then lets a non-empty top-level password
     * override it. For example, nodes [no password, "p"] with an empty top-level password give
     * decrypt("p"). An empty result is returned without calling the decryptor.
     */
    public String getPassword() {
        String encryptedPassword = "";
        for (HostAndPort hostAndPort : nodes.get()) {
            if (StringUtils.isNotEmpty(hostAndPort.getPassword())) {
                encryptedPassword = hostAndPort.getPassword();
                break;
            }
        }
        if (StringUtils.isNotEmpty(password.get())) {
            encryptedPassword = password.get();
        }

        if("".equals(encryptedPassword)) {
            return "";
        }
        return StorageEncryptors.getInstance().decrypt(encryptedPassword);
    }

    public void setPassword(String password) {
        this.password.set(StorageEncryptors.getInstance().encrypt(password));
    }

    public String getRawPassword(){
        return password.get();
    }

    /**
     * Stores the value as given, so it must already be in the encrypted form that getPassword
     * decrypts.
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

    public List<HostAndPort> getNodes() {
        return (List<HostAndPort>) nodes.get();
    }

    public void setNodes(List<HostAndPort> nodes) {
        this.nodes.set(nodes);
    }

    public void addNode(HostAndPort node) {
        nodes.add(node);
    }

    public void removeNode(HostAndPort node) {
        nodes.remove(node);
    }

    /**
     * Puts a clone of each holder on the copy, so the copy and the original do not share holder
     * references.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        RedisClusterConfig redisConfig = (RedisClusterConfig) super.clone();
        redisConfig.password = (Conf<String>) this.password.clone();
        redisConfig.nodes = (ObjectColConf<Collection<HostAndPort>>) this.nodes.clone();
        redisConfig.maxConnection = (Conf<Integer>) this.maxConnection.clone();
        return redisConfig;
    }

}
