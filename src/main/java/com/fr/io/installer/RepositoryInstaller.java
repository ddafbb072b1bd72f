package com.fr.io.installer;

import com.fr.config.Configuration;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.log.FineLoggerFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Installs repository profiles on this node.
 * <p>
 * Installing keeps the profile's settings with its factory, registers the component made from it
 * under the repository name, and then stores the profile in the module's settings; a profile
 * already stored under that name refreshes itself from the new component and settings.
 */
public class RepositoryInstaller implements RepositoryInstallerProvider {

    private static final RepositoryInstaller INSTANCE = new RepositoryInstaller();

    private final Map<String, InstalledComponent> components = new ConcurrentHashMap<String, InstalledComponent>();

    private RepositoryInstaller() {
    }

    public static RepositoryInstaller getInstance() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends RepositoryConfig> InstalledComponent<T> install(final RepositoryProfile<T> profile) {
        final String repoName = profile.getRepoName();
        RepositoryFactoryProvider<T> factory = (RepositoryFactoryProvider<T>) ResourceModuleContext.getFactory(profile.getIdentity());
        if (factory == null) {
            throw new IllegalStateException("[Resource] No repository factory of identity " + profile.getIdentity() + " for " + repoName);
        }
        factory.getConfigManager().putConfig(repoName, profile.getConfig());
        InstalledComponent<T> component = profile.generateComponent();
        components.put(repoName, component);
        Configurations.update(new Worker() {
            @Override
            public void run() {
                ResourceModuleContext.getConfig().addProfile(profile);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return configTargets();
            }
        });
        FineLoggerFactory.getLogger().info("[Resource] Repository {} of {} is installed.", repoName, profile.getIdentity());
        return component;
    }

    @Override
    public void uninstall(final String repoName) {
        InstalledComponent component = components.remove(repoName);
        if (component != null) {
            component.getFactory().getConfigManager().putConfig(repoName, null);
        }
        Configurations.update(new Worker() {
            @Override
            public void run() {
                ResourceModuleContext.getConfig().removeProfile(repoName);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return configTargets();
            }
        });
    }

    @Override
    public Map<String, InstalledComponent> findAll() {
        return Collections.unmodifiableMap(components);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Configuration>[] configTargets() {
        return new Class[]{ResourceModuleContext.getConfig().getClass()};
    }
}
