/*
 * Gives callers one entry point to the resource module by forwarding each install, factory, apply,
 * discard and lookup call to the parts held by a single RepositoryContextProvider. The provider
 * must be set through setProvider before any other method is used, since almost every method
 * dereferences it directly. Methods that change repositories are synchronized on this instance;
 * lookups are not. Backup handling derives a backup name from the real current repository, then
 * installs and applies the profile stored under that name.
 */
package com.fr.io.context.manager;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.context.RepositoryContextProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.Set;

/**
 * <p>
 * Definition of Resource API, user can operate the resource module with this class.
 * </p>
 */
public class ResourceModuleManager implements ResourceModuleManagerProvider {

    /**
     * Holds null until setProvider runs, so calling install, apply, getManager and the like before
     * that throws NullPointerException.
     */
    private RepositoryContextProvider provider;

    public static ResourceModuleManagerProvider getInstance() {
        return ResourceModuleManagerTicket.getInstance().getManager();
    }

    @Override
    public RepositoryContextProvider getProvider() {
        return provider;
    }

    @Override
    public void setProvider(RepositoryContextProvider provider) {
        this.provider = provider;
    }

    /**
     * Mutating operations are synchronized on this manager, so concurrent install, apply and
     * discard calls made through it run one at a time; the getters below take no lock.
     */
    @Override
    public synchronized InstalledComponent install(RepositoryProfile profile) {
        return provider.getInstaller().install(profile);
    }

    @Override
    public synchronized void uninstall(String repoName) {
        provider.getInstaller().uninstall(repoName);
    }

    /**
     * The parameter shadows the field, which is why the field is reached through this.provider.
     */
    @Override
    public synchronized void addFactory(RepositoryFactoryProvider provider) {
        this.provider.getFactoryLoader().add(provider);
    }

    @Override
    public synchronized void removeFactory(String repoName) {
        provider.getFactoryLoader().remove(repoName);
    }

    @Override
    public synchronized void apply(String repoName, RepositoryApplyPolicy policy) throws RepositoryException {
        // Each policy maps to exactly one repository-manager call, and any other constant does
        // nothing. A null policy makes the enum switch throw NullPointerException.
        switch (policy) {
            case EXCLUSIVE:
                provider.getManager().switchTo(repoName);
                break;
            case ADDITIONAL:
                provider.getManager().attach(repoName);
                break;
            case SELECTABLE:
                provider.getManager().alternate(repoName);
                break;
            case DISPOSABLE:
                provider.getManager().mask(repoName);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void discard(String repoName) throws RepositoryException {
        provider.getManager().discard(repoName);
    }

    @Override
    public ResourceRepository getCurrentRepo() {
        // The same repository object the manager holds is returned; the helper only logs when the
        // context is incomplete.
        return getProxyResourceRepository(provider.getManager().getCurrent());
    }

    @Override
    public ResourceRepository getRepoByName(String repoName) {
        ResourceRepository repository = provider.getManager().get(repoName);
        if (repository != null) {
            return getProxyResourceRepository(repository);
        }
        return null;
    }

    @Override
    public Set<String> getServiceRepos() {
        return provider.getManager().getServiceRepos();
    }

    @Override
    public Set<String> getInstalledRepos() {
        return provider.getInstaller().findAll().keySet();
    }

    /**
     * Despite the name, the argument is returned unchanged whether or not the context is
     * available. An incomplete context only produces an error log, and the caller still receives
     * the repository.
     */
    private ResourceRepository getProxyResourceRepository(ResourceRepository repository) {
        if (!available()) {
            FineLoggerFactory.getLogger().error("[Resource] Please rebuild context and set indispensable property!");
        }
        return repository;
    }

    @Override
    public boolean available() {
        // All five parts of the context must be non-null for the module to count as usable.
        return provider.getConfig() != null &&
                provider.getFactoryLoader() != null &&
                provider.getManager() != null &&
                provider.getInstaller() != null &&
                provider.getLockFactory() != null;
    }

    @Override
    public RepositoryInstallerProvider getInstaller() {
        return provider.getInstaller();
    }

    @Override
    public FactoryLoaderProvider getFactoryLoader() {
        return provider.getFactoryLoader();
    }

    @Override
    public ResourceModuleConfigProvider getConfig() {
        return provider.getConfig();
    }

    @Override
    public RepositoryManagerProvider getManager() {
        return provider.getManager();
    }

    @Override
    public void switchToBackUp() throws RepositoryException {
        // The name comes from the real current repository, while isUsingBackup checks
        // ResourceModuleContext.getCurrentRepo.
        final String repoName = ResourceModuleContext.getRealCurrentRepo().getRepoName();
        // Once the backup is already serving there is no further fallback, so the call only logs
        // an error and returns.
        if (isUsingBackup()) {
            FineLoggerFactory.getLogger().error("[Resource] File server cannot provide service because there is no available server.");
            return;
        }
        // For a current repository named "default", the profile looked up is "default_BACKUP".
        final String backupName = repoName + "_BACKUP";

        FineLoggerFactory.getLogger().info("[Resource] Switching to backup file server {}.", backupName);

        RepositoryProfile profile = ResourceModuleContext.getConfig().getProfile(backupName);

        if (profile == null) {
            FineLoggerFactory.getLogger().error("[Resource] Switching to backup file server {} failed, because there is no backup file server available.", backupName);
            return;
        }
        // Installing registers the backup component, and applying it then uses whatever policy the
        // stored profile carries.
        profile.install().apply();
    }

    @Override
    public boolean isUsingBackup() {
        try {
            // This is a substring test, so any current name containing "_BACKUP" anywhere counts.
            // Any exception while reading the current repository is logged and reported as false.
            return StringUtils.contains(ResourceModuleContext.getCurrentRepo().getRepoName(), "_BACKUP");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
        return false;
    }
}
