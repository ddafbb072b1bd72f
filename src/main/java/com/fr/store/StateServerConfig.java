package com.fr.store;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Which state service the program uses ("standalone", "redis", "redis_cluster"), and whether the
 * nodes share it.
 */
public class StateServerConfig extends DefaultConfiguration {

    private static volatile StateServerConfig instance = null;

    public static StateServerConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(StateServerConfig.class);
        }
        return instance;
    }

    private Conf<String> type = Holders.simple("standalone");

    private Conf<Boolean> shareMode = Holders.simple(false);

    public String getType() {
        return type.get();
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public boolean isShareMode() {
        return shareMode.get();
    }

    public void setShareMode(boolean shareMode) {
        this.shareMode.set(shareMode);
    }
}
