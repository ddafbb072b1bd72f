package com.fr.cluster.engine.member.beat.assist;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * How often a node beats in the state service and how long a beat lasts, in milliseconds.
 */
public class NodeBeatToRedisConfig extends DefaultConfiguration {

    private static volatile NodeBeatToRedisConfig instance;

    private Conf<Long> beatInterval = Holders.simple(5000L);

    private Conf<Long> timeout = Holders.simple(30000L);

    public static NodeBeatToRedisConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(NodeBeatToRedisConfig.class);
        }
        return instance;
    }

    public long getBeatInterval() {
        return beatInterval.get();
    }

    public long getTimeout() {
        return timeout.get();
    }
}
