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

    /**
     * The page shown for errors instead of the built-in one: an ".html" file beside the workspace
     * folder, or else an address the error is posted to; empty for the built-in page.
     */
    @Identifier("errorTemplate")
    private Conf<String> errorTemplate = Holders.simple("");

    /**
     * How long, in ms, a web session lives without a request.
     */
    @Identifier("sessionDeadTime")
    private Conf<Long> sessionDeadTime = Holders.simple(30 * 60 * 1000L);

    public static ServerPreferenceConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ServerPreferenceConfig.class);
        }
        return instance;
    }

    public boolean isLicUseLock() {
        return licUseLock.get();
    }

    public String getErrorTemplate() {
        return errorTemplate.get();
    }

    public long getSessionDeadTime() {
        return sessionDeadTime.get();
    }
}
