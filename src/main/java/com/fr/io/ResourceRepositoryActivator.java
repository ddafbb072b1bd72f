/*
 * Boots the resource module and keeps its repositories in step with repository plugins. Start
 * registers the plugin listeners first, wires the module context to the singleton loader, config,
 * manager, installer and lock factory, and loads the built-in and plugin factories. It then
 * installs the configured profiles and puts the main repository into service, together with its
 * fellow and optional repositories. After that it fixes the local repository's root, registers
 * resource paths and builds the sync layers. A plugin start or stop repeats the load or unload,
 * install and service steps, and hasPluginActive records whether any plugin has run since start.
 * Stop undoes this in reverse for local workspaces.
 */
package com.fr.io;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineLock;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.ftp.repository.FTPRepositoryFactory;
import com.fr.io.base.ResourcePaths;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.listener.RepositoryEventListener;
import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.base.rpc.ClusterResourceAssist;
import com.fr.io.config.ResourceModuleConfig;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.context.RepositoryContextProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.context.manager.ResourceModuleManagerTicket;
import com.fr.io.factory.FactoryLoader;
import com.fr.io.fun.ResourceRepositoryFactoryProvider;
import com.fr.io.installer.RepositoryInstaller;
import com.fr.io.lock.LockFactory;
import com.fr.io.lock.ResourceLockFactory;
import com.fr.io.manager.ServiceRepositoryManager;
import com.fr.io.repository.base.fs.FSRepositoryFactory;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.FineLifecycleFatalError;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.WorkContext;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class ResourceRepositoryActivator extends Activator implements Prepare {

    /**
     * This is set only by the AfterRun listener and cleared in stop. Because
     * shouldUpdateRepoNameOnBoot requires it, a boot with no plugin activity never rewrites the
     * boot repository name.
     */
    private boolean hasPluginActive = false;

    @Override
    public void start() {
        // The listeners are registered before any factory is loaded, so plugin start and stop
        // events fired after this point go through the reload path.
        doReady();

        buildContext();

        loadDefaultFactories();
        loadPluginFactories();
        // Factories are loaded before profiles are installed, and repositories are installed
        // before provideService applies them by name.
        installRepos();
        // Passing true lets the configured boot name take precedence in getMainRepoName; a null
        // context means no plugin caused this call.
        provideService(true, null);

        doExtra();
        // The architecture, cache and sync layers go over the repository now in service.
        SyncModuleContext.build();

        FineLoggerFactory.getLogger().info("[Resource] Resource module is started!");
    }

    private void buildContext() {
        // Each getter returns the shared singleton of its kind, so every lookup through the
        // context reaches the same instance.
        ResourceModuleContext.setRepositoryContext(new RepositoryContextProvider() {
            @Override
            public FactoryLoaderProvider getFactoryLoader() {
                return FactoryLoader.getInstance();
            }

            @Override
            public ResourceModuleConfigProvider getConfig() {
                return ResourceModuleConfig.getInstance();
            }

            @Override
            public RepositoryManagerProvider getManager() {
                return ServiceRepositoryManager.getInstance();
            }

            @Override
            public RepositoryInstallerProvider getInstaller() {
                return RepositoryInstaller.getInstance();
            }

            @Override
            public LockFactory getLockFactory() {
                return ResourceLockFactory.getInstance();
            }
        });
    }

    private void doReady() {
        // 监听插件的启制动事件
        // 只有带有注解ResourceRepositoryFactoryProvider的插件起动的时候才触发事件
        // 这类插件可以理解为文件存储仓库的插件
        Filter<PluginContext> filter = context -> context.getRuntime().contain("ResourceRepositoryFactoryProvider") && WorkContext.getCurrent().isLocal();
        EventDispatcher.listen(PluginEventType.AfterRun, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext context) {
                // Every plugin factory is reloaded, not just the new one's. Passing false means
                // the current repository name is used instead of the boot name.
                loadPluginFactories();
                installRepos();
                provideService(false, context);
                // The flag is set after provideService, so on the first plugin run since start the
                // boot name is not rewritten in that call.
                hasPluginActive = true;
            }
        }, filter);
        EventDispatcher.listen(PluginEventType.BeforeStop, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext pluginContext) {
                // If the stopping plugin backs the current repository, the boot name is reset to
                // LOCAL_ENV, so the next start falls back to the local repository.
                unloadPluginFactories(pluginContext);
                installRepos();
                provideService(false, pluginContext);
                if (shouldUpdateRepoNameOnBoot(pluginContext)) {
                    Configurations.update(new WorkerAdaptor(ResourceModuleConfig.class) {
                        @Override
                        public void run() {
                            FineLoggerFactory.getLogger().info("[Resource] Inactive file server plugin {} , file server will close at next boot.", pluginContext.getName());
                            ResourceModuleConfig.getInstance().setRepoNameOnBoot("LOCAL_ENV");
                        }
                    });
                }
            }
        }, filter);

        // The backup strategy is set up once, after both listeners are in place.
        ResourceModuleConfig.getInstance().initBackupStrategy();
    }

    private boolean pluginIsCurrentRepo(PluginContext context) {
        return StringUtils.contains(context != null ? context.getID() : "", ResourceModuleContext.getRealCurrentRepo().getIdentity().toLowerCase());
    }

    private void loadDefaultFactories() {
        ResourceModuleContext.addFactory(FSRepositoryFactory.getInstance());
        ResourceModuleContext.addFactory(FTPRepositoryFactory.getInstance());
    }

    private void loadPluginFactories() {
        // Providers are looked up by the extension point name, and an empty set leaves the loader
        // untouched.
        Set<ResourceRepositoryFactoryProvider> array = ExtraClassManager.getInstance().getArray("ResourceRepositoryFactoryProvider");
        if (!array.isEmpty()) {
            for (ResourceRepositoryFactoryProvider provider : array) {
                ResourceModuleContext.getFactoryLoader().add(provider.getFactory());
            }
        }
    }

    private void unloadPluginFactories(PluginContext context) {
        Set<ResourceRepositoryFactoryProvider> array = ExtraClassManager.getInstance().getArray("ResourceRepositoryFactoryProvider");
        if (!array.isEmpty()) {
            for (ResourceRepositoryFactoryProvider provider : array) {
                String identity = provider.getFactory().getIdentity();
                String id = context.getID();
                // The match is a lower-cased substring test. A plugin ID ending in ".sftp" matches
                // a factory identity "SFTP", so that factory is removed by its identity. A null
                // plugin ID removes nothing.
                if (id != null && StringUtils.contains(id.toLowerCase(), identity.toLowerCase())) {
                    ResourceModuleContext.getFactoryLoader().remove(identity);
                }
            }
        }
    }

    /**
     * Installs every suitable configured profile while holding a named lock, then makes sure a
     * LOCAL_ENV repository exists.
     */
    private void installRepos() {
        RepositoryProfile[] profiles = ResourceModuleConfig.getInstance().getProfiles();
        // The lock is keyed by this class name, so profile installation by callers that share the
        // same collections client runs one at a time.
        FineLock lock = FineCollections.getInstance().getClient().getLock(ResourceRepositoryActivator.class.getName());
        lock.lock();
        try {
            if (!ArrayUtils.isEmpty(profiles)) {
                for (RepositoryProfile profile : profiles) {
                    if (profile.suitable()) {
                        ResourceModuleContext.getInstaller().install(profile);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        // When no profile has installed LOCAL_ENV, a file-system profile rooted at the workspace
        // path is created and installed. This keeps the LOCAL_ENV default from getMainRepoName
        // resolvable.
        if (!ResourceModuleContext.getInstalledRepos().contains("LOCAL_ENV")) {
            ProfileFactory.create("FileSystem", "LOCAL_ENV", WorkContext.getCurrent().getPath()).install();
        }
    }

    /**
     * The main repository is applied as EXCLUSIVE only when it is not already current, and its
     * name is stored in config. The boot name may be updated, and fellows are applied as
     * ADDITIONAL. Any failure in these steps becomes a fatal lifecycle error. Options are applied
     * afterwards as SELECTABLE, and a failed option is only logged, so the remaining options still
     * get their turn.
     */
    private void provideService(boolean isSystemBoot, @Nullable PluginContext context) {
        String repoName = getMainRepoName(isSystemBoot);
        String[] fellows = ResourceModuleConfig.getInstance().getFellows();
        String[] options = ResourceModuleConfig.getInstance().getOptions();
        boolean currentSet = isCurrentSet();
        try {
            ResourceModuleConfigProvider config = ResourceModuleContext.getConfig();
            // The runtime class of the config is the target of the transactional updates below.
            Class c = config.getClass();
            if (currentSet) {
                // do nothing
            } else {
                ResourceModuleContext.apply(repoName, RepositoryApplyPolicy.EXCLUSIVE);
                Configurations.update(new WorkerAdaptor(c) {
                    @Override
                    public void run() {
                        config.setRepositoryName(repoName);
                    }
                });
                currentSet = true;
            }
            if (shouldUpdateRepoNameOnBoot(context)) {
                Configurations.update(new WorkerAdaptor(c) {
                    @Override
                    public void run() {
                        config.setRepoNameOnBoot(repoName);
                    }
                });
            }
            if (!ArrayUtils.isEmpty(fellows)) {
                for (String fellow : fellows) {
                    ResourceModuleContext.apply(fellow, RepositoryApplyPolicy.ADDITIONAL);
                }
            }
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Wrapping any throwable in a FILE_SERVICE fatal error makes a failure of the main or
            // fellow repositories abort the module start.
            throw new FineLifecycleFatalError("[Resource] Resource Repository Activator start failed!", ErrorType.FILE_SERVICE);
        }
        if (!ArrayUtils.isEmpty(options)) {
            for (String option : options) {
                // The main repository is skipped, so it is not applied a second time with the
                // SELECTABLE policy.
                if (!option.equals(repoName)) {
                    try {
                        ResourceModuleContext.apply(option, RepositoryApplyPolicy.SELECTABLE);
                    } catch (RepositoryException e) {
                        FineLoggerFactory.getLogger().error(e,
                                "[Resource] {} cannot provide service as option repository! Exception message: {}.",
                                option, e.getMessage());
                    }
                }
            }
        }
    }

    private boolean shouldUpdateRepoNameOnBoot(@Nullable PluginContext context) {
        // The plugin ID is lower-cased like the identity, as the factory unloading matches them.
        return hasPluginActive && context != null && context.getID() != null
                && StringUtils.contains(context.getID().toLowerCase(), ResourceModuleContext.getRealCurrentRepo().getIdentity().toLowerCase());
    }

    /**
     * The boot name is only read when isSystemBoot is true; otherwise, or when it is empty, the
     * stored repository name is used. Everything from the first "_BACKUP" on is cut off:
     * "FTP_1_BACKUP" gives "FTP_1". When both names are empty the result is LOCAL_ENV.
     */
    private String getMainRepoName(boolean isSystemBoot) {
        String repoName = null;
        if (isSystemBoot) {
            repoName = ResourceModuleConfig.getInstance().getRepositoryNameOnBoot();
        }
        if (StringUtils.isEmpty(repoName)) {
            repoName = ResourceModuleConfig.getInstance().getRepositoryName();
        }
        if (StringUtils.contains(repoName, "_BACKUP")) {
            return repoName.substring(0, repoName.indexOf("_BACKUP"));
        }
        return StringUtils.isNotEmpty(repoName) ? repoName : "LOCAL_ENV";
    }

    /**
     * True only when the stored name is non-empty and the real current repository is non-null and
     * has that name. In that case provideService skips the EXCLUSIVE apply and the config update.
     */
    private boolean isCurrentSet() {
        String repositoryName = ResourceModuleConfig.getInstance().getRepositoryName();
        return StringUtils.isNotEmpty(repositoryName) && ResourceModuleContext.getRealCurrentRepo() != null && ResourceModuleContext.getRealCurrentRepo().getRepoName().equals(repositoryName);
    }

    private void doExtra() {
        try {
            // 本地仓库的工作目录与当前工作路径不一致时重新安装并应用
            assert ResourceModuleContext.getRealCurrentRepo() != null;
            // This only applies while the local repository is current; a failure to reinstall is
            // logged and does not stop the path registration below.
            if (ResourceModuleContext.getRealCurrentRepo().getRepoName().equals("LOCAL_ENV")) {
                String path = WorkContext.getCurrent().getPath();
                String workRoot = ResourceModuleContext.getConfig().getWorkRoot();
                assert StringUtils.isNotEmpty(path);
                // The regex "\\\\" matches one backslash, so C:\work\WEB-INF becomes
                // C:/work/WEB-INF before it is compared with the configured work root.
                path = path.replaceAll("\\\\", "/");
                if (workRoot != null && workRoot.equals(path)) {
                    // do no thing
                } else {
                    ProfileFactory.create("FileSystem", "LOCAL_ENV", path).install().apply();
                }
            }
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // "schedule" is the only path registered with false.
        ResourcePaths.register("assets", true);
        ResourcePaths.register("schedule", false);
        ResourcePaths.register("reportlets", true);
        ResourcePaths.register("resources", true);
        ResourcePaths.register("dashboards", true);
        ResourcePaths.register("analyzer", true);
        // Isolation is turned off only after setup is complete; stop turns it back on before
        // shutting repositories down.
        ResourceIOUtils.setIsolationMode(false);
    }

    @Override
    public void stop() {
        // In a remote workspace stop leaves the sync layers, repositories, listeners and the
        // plugin flag untouched.
        if( !WorkContext.getCurrent().isLocal()){
            return;
        }

        // The sync layers sit on top of the repositories and are destroyed before the repositories
        // are shut down.
        SyncModuleContext.destroy();
        //先开启数据隔离
        ResourceIOUtils.setIsolationMode(true);
        //shutdown
        for (String name : ResourceModuleContext.getServiceRepos()) {
            ResourceModuleContext.getRepoByName(name).shutDown();
        }
        for (RepositoryEventListener listener : ResourceModuleContext.getManager().getListeners()) {
            ResourceModuleContext.getManager().removeRepoEventListener(listener);
        }
        // Clearing the flag makes the next start behave like a fresh boot for boot-name updates.
        hasPluginActive = false;
    }

    @Override
    public void prepare() {
        // Two cluster tickets are added under the same key: the manager ticket and the resource
        // assist ticket.
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{ResourceModuleManagerTicket.getInstance()});
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{ClusterResourceAssist.ticket()});
    }
}
