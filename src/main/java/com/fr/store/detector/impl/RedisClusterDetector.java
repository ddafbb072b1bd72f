package com.fr.store.detector.impl;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.detector.Detector;
import com.fr.store.impl.redis.HostAndPort;
import com.fr.store.impl.redis.RedisClusterConfig;
import com.fr.store.impl.accessor.api.impl.Protocol;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.Protocol.Command;
import redis.clients.jedis.util.SafeEncoder;

/**
 * Tests the nodes of the Redis cluster settings: the test passes when every node answers a PING.
 */
public class RedisClusterDetector implements Detector {

    private static final int TIMEOUT = 3000;

    private static final RedisClusterDetector INSTANCE = new RedisClusterDetector();

    public static RedisClusterDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public String getType() {
        return "redis_cluster";
    }

    @Override
    public boolean testConnection() {
        String password = RedisClusterConfig.getInstance().getPassword();
        for (HostAndPort node : RedisClusterConfig.getInstance().getNodes()) {
            try (Jedis jedis = new Jedis(node.getHost(), node.getPort(), TIMEOUT)) {
                if (StringUtils.isNotEmpty(password)) {
                    jedis.auth(password);
                }
                if (!"PONG".equals(SafeEncoder.encode((byte[]) jedis.sendCommand(Protocol.command(Command.PING))))) {
                    return false;
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e, "[StateService] Test redis node {}:{} failed", node.getHost(), node.getPort());
                return false;
            }
        }
        return true;
    }
}
