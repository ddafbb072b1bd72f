package com.fr.cluster.engine.assist.monitor.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Settings of the jar consistency reminder.
 */
public class JarConsistenceConfig extends DefaultConfiguration {

    private static volatile JarConsistenceConfig instance;

    /**
     * Hours between two reminders.
     */
    private Conf<Long> messageInterval = Holders.simple(24L);

    public static JarConsistenceConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(JarConsistenceConfig.class);
        }
        return instance;
    }

    public long getMessageInterval() {
        return messageInterval.get();
    }
}
