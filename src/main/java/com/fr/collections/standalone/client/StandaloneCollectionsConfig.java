package com.fr.collections.standalone.client;

import com.fr.collections.config.CollectionsConfig;

/**
 * The config of the single-node backend.
 */
public class StandaloneCollectionsConfig implements CollectionsConfig {

    public static final String TYPE = "standalone";

    @Override
    public String getType() {
        return TYPE;
    }
}
