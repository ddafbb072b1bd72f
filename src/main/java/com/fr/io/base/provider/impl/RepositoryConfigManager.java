package com.fr.io.base.provider.impl;

import com.fr.io.base.provider.ConfigManagerProvider;
import com.fr.io.config.RepositoryConfig;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps in memory the settings that each repository was last installed with.
 */
public class RepositoryConfigManager<T extends RepositoryConfig> implements ConfigManagerProvider<T>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, T> configs = new ConcurrentHashMap<String, T>();

    @Override
    public T getConfig(String repoName) {
        return configs.get(repoName);
    }

    @Override
    public void putConfig(String repoName, T config) {
        if (config == null) {
            configs.remove(repoName);
        } else {
            configs.put(repoName, config);
        }
    }
}
