/*
 * Holds two Quartz settings, a thread count defaulting to 100 and a maximum connection count
 * defaulting to 50, as configuration entries. getInstance fetches the instance from the
 * configuration context on first use and keeps it in a static field.
 */
package com.fr.scheduler.quartz;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 存放quartz必要信息的配置类
 */
public class QuartzConfig extends DefaultConfiguration {

    private static volatile QuartzConfig quartzConfig = null;

    public static QuartzConfig getInstance() {
        if (quartzConfig == null) {
            quartzConfig = ConfigContext.getConfigInstance(QuartzConfig.class);
        }
        return quartzConfig;
    }

    /**
     * The identifier is the key under which this entry is stored.
     */
    @Identifier("threadCount")
    private Conf<Integer> threadCount = Holders.simple(100);
    @Identifier("maxConnections")
    private Conf<Integer> maxConnections = Holders.simple(50);

    public int getThreadCount() {
        // The stored Integer is unboxed to int.
        return threadCount.get();
    }

    public void setThreadCount(int threadCount) {
        this.threadCount.set(threadCount);
    }

    public int getMaxConnections() {
        return maxConnections.get();
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections.set(maxConnections);
    }
}
