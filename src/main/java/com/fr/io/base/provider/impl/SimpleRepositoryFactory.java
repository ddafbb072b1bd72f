package com.fr.io.base.provider.impl;

import com.fr.io.base.provider.ConfigManagerProvider;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.repository.ResourceRepository;

/**
 * A factory of repositories that need no settings: every repository is made from its name and
 * root folder, and any settings are accepted.
 */
public abstract class SimpleRepositoryFactory<T extends RepositoryConfig> implements RepositoryFactoryProvider<T> {

    private static final long serialVersionUID = 1L;

    private final String identity;
    private final ConfigManagerProvider<T> configManager = new RepositoryConfigManager<T>();

    protected SimpleRepositoryFactory(String identity) {
        this.identity = identity;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public ResourceRepository produce(String repoName, String workRoot, T config) {
        return produce(repoName, workRoot);
    }

    @Override
    public boolean verifyConfig(T config) {
        return true;
    }

    @Override
    public ConfigManagerProvider<T> getConfigManager() {
        return configManager;
    }
}
