package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Preferences of the server.
 */
public class ServerPreferenceConfig extends DefaultConfiguration {

    private static volatile ServerPreferenceConfig instance;

    /** Whether the licence is held by a lock (a hardware key) instead of a file; off by default. */
    @Identifier("licUseLock")
    private Conf<Boolean> licUseLock = Holders.simple(false);

    public static ServerPreferenceConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ServerPreferenceConfig.class);
        }
        return instance;
    }

    public boolean isLicUseLock() {
        return licUseLock.get();
    }
}
