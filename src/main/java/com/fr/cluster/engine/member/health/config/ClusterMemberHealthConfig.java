package com.fr.cluster.engine.member.health.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Settings of the member health detector.
 */
public class ClusterMemberHealthConfig extends DefaultConfiguration {

    private static volatile ClusterMemberHealthConfig instance;

    /**
     * Seconds between two checks.
     */
    private Conf<Long> detectorInterval = Holders.simple(60L);

    /**
     * Hours between two reminders.
     */
    private Conf<Long> messageInterval = Holders.simple(24L);

    public static ClusterMemberHealthConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ClusterMemberHealthConfig.class);
        }
        return instance;
    }

    public long getDetectorInterval() {
        return detectorInterval.get();
    }

    public long getMessageInterval() {
        return messageInterval.get();
    }
}
