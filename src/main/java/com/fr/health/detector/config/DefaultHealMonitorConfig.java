package com.fr.health.detector.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Settings of the module health reminders.
 */
public class DefaultHealMonitorConfig extends DefaultConfiguration {

    private static volatile DefaultHealMonitorConfig instance = null;

    public static DefaultHealMonitorConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(DefaultHealMonitorConfig.class);
        }
        return instance;
    }

    /**
     * Hours between two reminders of the same module.
     */
    private Conf<Long> messageInterval = Holders.simple(24L);

    public long getMessageInterval() {
        return messageInterval.get();
    }
}
