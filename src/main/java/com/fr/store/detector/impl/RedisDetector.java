package com.fr.store.detector.impl;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.detector.Detector;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.store.impl.accessor.api.impl.Protocol;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.Protocol.Command;
import redis.clients.jedis.util.SafeEncoder;

/**
 * Tests the Redis server of the settings with a PING on a connection of its own.
 */
public class RedisDetector implements Detector {

    private static final int TIMEOUT = 3000;

    private static final RedisDetector INSTANCE = new RedisDetector();

    public static RedisDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public String getType() {
        return "redis";
    }

    @Override
    public boolean testConnection() {
        RedisConfig config = RedisConfig.getInstance();
        try (Jedis jedis = new Jedis(config.getHost(), config.getPort(), TIMEOUT)) {
            if (StringUtils.isNotEmpty(config.getPassword())) {
                jedis.auth(config.getPassword());
            }
            return "PONG".equals(SafeEncoder.encode((byte[]) jedis.sendCommand(Protocol.command(Command.PING))));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, "[StateService] Test redis {}:{} failed", config.getHost(), config.getPort());
            return false;
        }
    }
}
