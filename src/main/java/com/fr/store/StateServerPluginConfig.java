package com.fr.store;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Whether a state service from a plugin failed, so that the program fell back to the standalone
 * one.
 */
public class StateServerPluginConfig extends DefaultConfiguration {

    private static volatile StateServerPluginConfig instance = null;

    public static StateServerPluginConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(StateServerPluginConfig.class);
        }
        return instance;
    }

    private Conf<Boolean> pluginCrash = Holders.simple(false);

    public boolean isPluginCrash() {
        return pluginCrash.get();
    }

    public void setPluginCrash(boolean pluginCrash) {
        this.pluginCrash.set(pluginCrash);
    }
}
