package com.fr.store.health.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Settings of the state service health detector.
 */
public class StateServiceHealthConfig extends DefaultConfiguration {

    private static volatile StateServiceHealthConfig instance = null;

    public static StateServiceHealthConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(StateServiceHealthConfig.class);
        }
        return instance;
    }

    /**
     * Seconds between two checks.
     */
    private Conf<Long> detectorInterval = Holders.simple(60L);

    /**
     * Seconds a check may wait for the state service.
     */
    private Conf<Long> responseTimeout = Holders.simple(10L);

    /**
     * Hours between two crash messages.
     */
    private Conf<Long> messageInterval = Holders.simple(24L);

    public long getDetectorInterval() {
        return detectorInterval.get();
    }

    public long getResponseTimeout() {
        return responseTimeout.get();
    }

    public long getMessageInterval() {
        return messageInterval.get();
    }
}
