/*
 * Binds a repository factory to a repository name, a work root and a shared flag, and turns that
 * binding into a live repository. offer looks up a named config through the factory's config
 * manager. Without a config it produces the repository from the name and work root alone; with one
 * it verifies the config up to three times before producing from it. apply hands the name to
 * ResourceModuleContext.
 */
package com.fr.io.context.info;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;

import java.io.Serializable;

public class InstalledComponent<T extends RepositoryConfig> implements Serializable {
    private RepositoryFactoryProvider<T> factory;
    private String repoName;
    private String workRoot;
    private boolean shared = false;

    public InstalledComponent(RepositoryFactoryProvider<T> factory, String repoName, String workRoot) {
        this.factory = factory;
        this.repoName = repoName;
        this.workRoot = workRoot;
    }

    public InstalledComponent(RepositoryFactoryProvider<T> factory, String repoName, String workRoot, boolean shared) {
        this.factory = factory;
        this.repoName = repoName;
        this.workRoot = workRoot;
        this.shared = shared;
    }

    public RepositoryFactoryProvider<T> getFactory() {
        return factory;
    }

    public String getRepoName() {
        return repoName;
    }

    public String getWorkRoot() {
        return workRoot;
    }

    public boolean isShared() {
        return shared;
    }

    /**
     * Any failure of the lookup, including errors, is treated as having no config, which sends
     * offer down the config-less path.
     */
    private T getConfig() {
        try {
            return factory.getConfigManager().getConfig(repoName);
        } catch (Throwable t) {
            return null;
        }
    }

    public ResourceRepository offer() throws RepositoryException {
        T config = getConfig();
        if (config == null) {
            try {
                return factory.produce(repoName, workRoot);
            } catch (PermissionException pe) {
                throw pe;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                throw new RepositoryException("[Resource] Offer ResourceRepository failed: " + repoName);
            }
        } else {
            String configClass = null;
            try {
                configClass = config.getClass().getSimpleName();
                // Allows three attempts with a 3 second pause between them. Attempt 1 fails, retry
                // becomes 2 and the code sleeps. Attempt 2 fails, retry becomes 1 and it sleeps
                // again. Attempt 3 fails, retry becomes 0 and the loop breaks without sleeping, so
                // a config that never verifies waits about 6 seconds before failing.
                int retry = 3;
                while (retry > 0) {
                    FineLoggerFactory.getLogger().info("[Resource] Verifying " + configClass + "...");
                    if (((RepositoryFactoryProvider<T>) factory).verifyConfig(config)) {
                        FineLoggerFactory.getLogger().info("[Resource] Verify " + configClass + " success!");
                        return ((RepositoryFactoryProvider<T>) factory).produce(repoName, workRoot, config);
                    }
                    FineLoggerFactory.getLogger().info("[Resource] Verify " + configClass + " failed!");

                    retry--;
                    if (retry == 0) {
                        break;
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ie) {
                        FineLoggerFactory.getLogger().error(ie.getMessage(), ie);
                    }
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            throw new RepositoryException("[Resource] Offer ResourceRepository failed: invalid config (" + configClass + ") of " + repoName);
        }
    }

    /**
     * Uses the EXCLUSIVE policy.
     */
    public void apply() throws RepositoryException {
        apply(RepositoryApplyPolicy.EXCLUSIVE);
    }

    public void apply(RepositoryApplyPolicy policy) throws RepositoryException {
        ResourceModuleContext.apply(repoName, policy);
    }
}
