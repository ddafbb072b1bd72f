package com.fr.io.config;

import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.strategy.ResourceRepositoryBackupStrategy;

/**
 * The stored settings of the resource module.
 */
public interface ResourceModuleConfigProvider {

    /**
     * The name of the repository in service.
     */
    String getRepositoryName();

    void setRepositoryName(String value);

    /**
     * The name of the repository to put in service at the next start; when empty, the repository
     * name is used.
     */
    String getRepositoryNameOnBoot();

    void setRepoNameOnBoot(String value);

    /**
     * The root folder of the repository that serves this node, or null when none is stored.
     */
    String getWorkRoot();

    void setWorkRoot(String value);

    /**
     * The names of the repositories attached to the one in service.
     */
    String[] getFellows();

    void addFellow(String id);

    void removeFellow(String id);

    /**
     * The names of the repositories offered as options beside the one in service.
     */
    String[] getOptions();

    void addOption(String id);

    void removeOption(String id);

    /**
     * Whether the repository in service is one storage that every node shares.
     */
    boolean isRepoShared();

    void setRepoShared(boolean value);

    RepositoryProfile[] getProfiles();

    /**
     * @return the profile stored under the repository name, or null
     */
    RepositoryProfile getProfile(String repoName);

    void addProfile(RepositoryProfile profile);

    void removeProfile(String repoName);

    boolean isCacheable();

    void setCacheable(boolean value);

    /**
     * What to do when the repository in service fails.
     */
    ResourceRepositoryBackupStrategy getBackupStrategy();

    void setBackupStrategy(ResourceRepositoryBackupStrategy value);

    /**
     * Stores the default strategy when none is stored.
     */
    void initBackupStrategy();
}
