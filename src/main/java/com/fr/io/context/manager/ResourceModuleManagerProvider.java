package com.fr.io.context.manager;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.context.RepositoryContextProvider;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;

import java.util.Set;

/**
 * The operations of the resource module over the parts of its context.
 */
public interface ResourceModuleManagerProvider {

    RepositoryContextProvider getProvider();

    void setProvider(RepositoryContextProvider provider);

    InstalledComponent install(RepositoryProfile profile);

    void uninstall(String repoName);

    void addFactory(RepositoryFactoryProvider provider);

    void removeFactory(String identity);

    /**
     * Puts the installed repository of that name to use as the policy says.
     */
    void apply(String repoName, RepositoryApplyPolicy policy) throws RepositoryException;

    void discard(String repoName) throws RepositoryException;

    /**
     * The repository in service, as resource IO reaches it.
     */
    ResourceRepository getCurrentRepo();

    ResourceRepository getRepoByName(String repoName);

    Set<String> getServiceRepos();

    Set<String> getInstalledRepos();

    /**
     * Whether every part of the context is set.
     */
    boolean available();

    RepositoryInstallerProvider getInstaller();

    FactoryLoaderProvider getFactoryLoader();

    ResourceModuleConfigProvider getConfig();

    RepositoryManagerProvider getManager();

    /**
     * Puts the backup of the repository in service (its profile named "&lt;name&gt;_BACKUP") in
     * service.
     */
    void switchToBackUp() throws RepositoryException;

    /**
     * Whether the repository in service is a backup.
     */
    boolean isUsingBackup();
}
