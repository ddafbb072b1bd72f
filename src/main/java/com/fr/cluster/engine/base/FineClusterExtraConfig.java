package com.fr.cluster.engine.base;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Further cluster settings: the HTTP port the node is known by when the web container does not
 * tell it, whether that port is bound while the node starts, and how long a merge waits for the
 * channels to agree.
 */
public class FineClusterExtraConfig extends DefaultConfiguration {

    private static volatile FineClusterExtraConfig instance;

    private Conf<Integer> httpPort = Holders.simple(8075);

    private Conf<Boolean> serverPortBindOnInit = Holders.simple(true);

    /**
     * Milliseconds.
     */
    private Conf<Long> mergeAllChannelTimeout = Holders.simple(60000L);

    public static FineClusterExtraConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(FineClusterExtraConfig.class);
        }
        return instance;
    }

    public int getHttpPort() {
        return httpPort.get();
    }

    public boolean isServerPortBindOnInit() {
        return serverPortBindOnInit.get();
    }

    public long getMergeAllChannelTimeout() {
        return mergeAllChannelTimeout.get();
    }
}
