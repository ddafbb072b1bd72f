package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Whether the web resources (scripts and styles) are served from a CDN, and its address. Off by
 * default.
 */
public class CdnServerConfig extends DefaultConfiguration {

    private static volatile CdnServerConfig instance;

    @Identifier("turnOn")
    private Conf<Boolean> turnOn = Holders.simple(false);

    @Identifier("path")
    private Conf<String> path = Holders.simple("");

    public static CdnServerConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(CdnServerConfig.class);
        }
        return instance;
    }

    public boolean getTurnOn() {
        return turnOn.get();
    }

    /**
     * The address the web resources are served from when the CDN is on.
     */
    public String getPath() {
        return path.get();
    }
}
