package com.fr.io.base.provider;

import com.fr.io.config.RepositoryConfig;
import com.fr.io.repository.ResourceRepository;

import java.io.Serializable;

/**
 * Makes the repositories of one kind of storage, such as "FileSystem" or "FTP".
 *
 * @param <T> the connection settings of that storage
 */
public interface RepositoryFactoryProvider<T extends RepositoryConfig> extends Serializable {

    /**
     * The kind of storage, which profiles name as their identity.
     */
    String getIdentity();

    /**
     * A repository served under the name, working in the root folder, without settings.
     */
    ResourceRepository produce(String repoName, String workRoot);

    /**
     * A repository served under the name, working in the root folder, connected with the settings.
     */
    ResourceRepository produce(String repoName, String workRoot, T config);

    /**
     * Whether a repository can be reached with the settings.
     */
    boolean verifyConfig(T config);

    /**
     * The settings of the repositories installed from this factory.
     */
    ConfigManagerProvider<T> getConfigManager();
}
