package com.fr.io.context;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.io.context.manager.ResourceModuleManagerProvider;
import com.fr.io.repository.ResourceRepository;

import java.util.Set;

/**
 * Entry point of the resource module: its settings, factories, installed profiles and the
 * repositories in service, reached through the module's manager over the context set when the
 * module starts.
 */
public class ResourceModuleContext {

    private ResourceModuleContext() {
    }

    public static void setRepositoryContext(RepositoryContextProvider provider) {
        manager().setProvider(provider);
    }

    public static void addFactory(RepositoryFactoryProvider factory) {
        manager().addFactory(factory);
    }

    /**
     * @return the factory of that identity, or null
     */
    public static RepositoryFactoryProvider getFactory(String identity) {
        return getFactoryLoader().get(identity);
    }

    public static FactoryLoaderProvider getFactoryLoader() {
        return manager().getFactoryLoader();
    }

    public static void apply(String repoName, RepositoryApplyPolicy policy) throws RepositoryException {
        manager().apply(repoName, policy);
    }

    @SuppressWarnings("unchecked")
    public static <T extends RepositoryConfig> InstalledComponent<T> install(RepositoryProfile<T> profile) {
        return manager().install(profile);
    }

    public static RepositoryInstallerProvider getInstaller() {
        return manager().getInstaller();
    }

    /**
     * @return what is installed under the repository name, or null
     */
    public static InstalledComponent getInstalledComponent(String repoName) {
        return getInstaller().findAll().get(repoName);
    }

    public static Set<String> getInstalledRepos() {
        return manager().getInstalledRepos();
    }

    public static RepositoryManagerProvider getManager() {
        return manager().getManager();
    }

    public static ResourceModuleConfigProvider getConfig() {
        return manager().getConfig();
    }

    /**
     * @return the settings the repository of that name was installed with from the factory of
     *         that identity, or null
     */
    public static RepositoryConfig getRepoConfig(String identity, String repoName) {
        RepositoryFactoryProvider factory = getFactory(identity);
        return factory == null ? null : factory.getConfigManager().getConfig(repoName);
    }

    /**
     * The repository in service, as resource IO reaches it, or null before one is switched to.
     */
    public static ResourceRepository getCurrentRepo() {
        return manager().getCurrentRepo();
    }

    /**
     * The repository in service as the repository manager holds it, or null before one is
     * switched to.
     */
    public static ResourceRepository getRealCurrentRepo() {
        return getManager().getCurrent();
    }

    /**
     * @return the repository serving under the name, or null
     */
    public static ResourceRepository getRepoByName(String repoName) {
        return manager().getRepoByName(repoName);
    }

    public static Set<String> getServiceRepos() {
        return manager().getServiceRepos();
    }

    private static ResourceModuleManagerProvider manager() {
        return ResourceModuleManager.getInstance();
    }
}
