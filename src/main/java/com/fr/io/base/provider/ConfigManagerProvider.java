package com.fr.io.base.provider;

import com.fr.io.config.RepositoryConfig;

/**
 * The connection settings of the repositories that one factory makes, by repository name.
 */
public interface ConfigManagerProvider<T extends RepositoryConfig> {

    /**
     * @return the settings the repository of that name was installed with, or null when it has
     *         none
     */
    T getConfig(String repoName);

    /**
     * Keeps the settings of a repository being installed; null removes them.
     */
    void putConfig(String repoName, T config);
}
