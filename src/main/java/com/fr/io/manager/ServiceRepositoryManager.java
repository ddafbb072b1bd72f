/*
 * Tracks which repository is serving (current) and a name-keyed map of every repository obtained
 * from installed components. switchTo and mask replace current; attach merges another repository
 * into current; alternate only registers one; discard removes one and may fall back to the
 * configured repository. Each operation looks up the installed component through
 * ResourceModuleContext and takes its repository from offer(). It then updates the map and
 * current, in some cases persists the change to the module configuration inside a
 * Configurations.update transaction, and fires a before-event and an after-event to the registered
 * listeners. These methods take no lock themselves, and current is a plain field.
 */
package com.fr.io.manager;

import com.fr.config.Configuration;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.listener.RepositoryEventListener;
import com.fr.io.base.listener.RepositoryEventSupport;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.repository.FellowRepository;
import com.fr.io.repository.HybridResourceRepository;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.multi.MultiResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Keeps the repository currently providing service together with the alternate repositories,
 * and switches, masks, attaches or discards them.
 * </p>
 */
public class ServiceRepositoryManager implements RepositoryManagerProvider {

    /**
     * Eagerly created single instance, returned by getInstance.
     */
    private static final RepositoryManagerProvider INSTANCE = new ServiceRepositoryManager();

    /**
     * Dispatches the before- and after-events that each operation fires to the registered
     * listeners.
     */
    private final RepositoryEventSupport SUPPORT = new RepositoryEventSupport();

    /**
     * Holds every repository registered by switchTo, mask, attach or alternate, including the one
     * made current by switchTo or mask. A repository displaced from current is also kept here, so
     * it can still be found by name.
     */
    private final Map<String, ResourceRepository> alternateMap = new ConcurrentHashMap<String, ResourceRepository>(8);

    /**
     * Stays null until the first switchTo or mask; attach may later replace it with a wrapping
     * repository.
     */
    private ResourceRepository current;

    public static RepositoryManagerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public ResourceRepository getCurrent() {
        return this.current;
    }

    @Override
    public ResourceRepository get(String repoName) {
        // An empty or null name is rejected with a log entry and null, without consulting the map.
        if (StringUtils.isEmpty(repoName)) {
            FineLoggerFactory.getLogger().error("[Resource] Repo name cannot be empty!");
            return null;
        }
        if (current != null && repoName.equals(current.getRepoName())) {
            return current;
        }
        if (alternateMap.containsKey(repoName)) {
            return alternateMap.get(repoName);
        }
        // A missing name is logged only when some repository is already registered, so lookups
        // made before any registration fail silently with null.
        if (!alternateMap.isEmpty()) {
            FineLoggerFactory.getLogger().error("[Resource] {} is not exist for service!", repoName);
        }
        return null;
    }

    @Override
    public Set<String> getServiceRepos() {
        // The ConcurrentHashMap key set is a live view, so later registrations and discards show
        // up in the returned set.
        return alternateMap.keySet();
    }

    @Override
    public void switchTo(final String repoName) throws RepositoryException {
        // An uninstalled name throws before any event fires or any state changes.
        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(repoName);
        if (installedComponent == null) {
            throw new RepositoryException("[Resource] The component \"" + repoName + "\" is not installed, can not be switched to!");
        }
        final String toName = installedComponent.getRepoName();
        final boolean shared = installedComponent.isShared();
        final String configWorkRoot = installedComponent.getWorkRoot();
        ResourceRepository repository = installedComponent.offer();
        // The before-event fires only after the component has offered its repository and before
        // configuration or state change.
        SUPPORT.fireBeforeSwitched();
        // Configuration is persisted only when the component has a work root. With an empty work
        // root, the stored repository name keeps its old value even though current changes.
        if (StringUtils.isNotEmpty(configWorkRoot)) {
            Configurations.update(new Worker() {

                @Override
                public void run() {
                    ResourceModuleContext.getConfig().setWorkRoot(configWorkRoot);
                    ResourceModuleContext.getConfig().setRepoShared(shared);
                    ResourceModuleContext.getConfig().setRepositoryName(toName);
                    ResourceModuleContext.getConfig().setRepoNameOnBoot(toName);
                }

                @Override
                @SuppressWarnings("unchecked")
                public Class<? extends Configuration>[] targets() {
                    return new Class[]{ResourceModuleContext.getConfig().getClass()};
                }
            });
        }
        // Switching again to the name already serving shuts the old instance down, and the new one
        // replaces it in the map below. Any other previous repository stays registered as an
        // alternate and is not shut down.
        if (current != null) {
            if (current.getRepoName().equals(repoName)) {
                current.shutDown();
            } else {
                alternateMap.put(current.getRepoName(), current);
            }
        }
        alternateMap.put(repoName, repository);
        String previousName = current == null ? "" : current.getRepoName();
        String newName = repository == null ? "" : repository.getRepoName();
        current = repository;
        FineLoggerFactory.getLogger().info("[Resource] Repository switch from {} to {} success!", previousName, newName);
        SUPPORT.fireSwitched();
    }

    @Override
    public void mask(final String repoName) throws RepositoryException {
        // Unlike switchTo, the before-event fires before the installation check, so listeners see
        // it even when the call then throws.
        SUPPORT.fireBeforeMasked();
        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(repoName);
        if (installedComponent == null) {
            throw new RepositoryException("[Resource] The component \"" + repoName + "\" is not installed, can not be switched to!");
        }
        ResourceRepository repository = installedComponent.offer();
        // The previous repository is kept as an alternate and never shut down, even when it has
        // the same name. Nothing is written to the configuration.
        if (current != null) {
            alternateMap.put(current.getRepoName(), current);
        }
        alternateMap.put(repoName, repository);
        String previousName = current == null ? "" : current.getRepoName();
        String newName = repository == null ? "" : repository.getRepoName();
        current = repository;
        FineLoggerFactory.getLogger().info("[Resource] Repository {} was masked by {} success!", previousName, newName);
        SUPPORT.fireMasked();
    }

    @Override
    public void attach(final String repoName) throws RepositoryException {
        // The before-event fires even if the installation check below then throws.
        SUPPORT.fireBeforeAttached();
        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(repoName);
        if (installedComponent == null) {
            throw new RepositoryException("[Resource] Repository \"" + repoName + "\" is not installed!");
        }
        final ResourceRepository fellow = installedComponent.offer();
        // The fellow is registered by name even when nothing is serving yet.
        alternateMap.put(repoName, fellow);
        // Without a current repository, the fellow is neither merged nor recorded in the
        // configuration.
        if (current != null) {
            // A multi-repository takes the fellow in place. Any other current repository is
            // wrapped, so current becomes a new HybridResourceRepository holding the old current
            // plus the fellow.
            if (current instanceof MultiResourceRepository) {
                ((MultiResourceRepository) current).attach(FellowRepository.create(fellow));
            } else {
                current = new HybridResourceRepository(current, FellowRepository.create(fellow));
            }
            Configurations.update(new Worker() {
                @Override
                public void run() {
                    ResourceModuleContext.getConfig().addFellow(fellow.getRepoName());
                }

                @Override
                @SuppressWarnings("unchecked")
                public Class<? extends Configuration>[] targets() {
                    return new Class[]{ResourceModuleContext.getConfig().getClass()};
                }
            });
        }
        FineLoggerFactory.getLogger().info("[Resource] Repository {} is attached to {}", repoName, current == null ? "" : current.getRepoName());
        SUPPORT.fireAttached();
    }

    @Override
    public void alternate(final String repoName) throws RepositoryException {
        SUPPORT.fireBeforeOffered();
        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(repoName);
        if (installedComponent == null) {
            throw new RepositoryException("[Resource] Repository \"" + repoName + "\" is not installed!");
        }
        ResourceRepository alternate = installedComponent.offer();
        // The repository becomes selectable by name only; current and its fellows are left
        // untouched, and the name is recorded as an option in the configuration.
        alternateMap.put(repoName, alternate);
        Configurations.update(new Worker() {
            @Override
            public void run() {
                ResourceModuleContext.getConfig().addOption(repoName);
            }

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends Configuration>[] targets() {
                return new Class[]{ResourceModuleContext.getConfig().getClass()};
            }
        });
        FineLoggerFactory.getLogger().info("[Resource] Repository {} is offered!", repoName);
        SUPPORT.fireOffered();
    }

    @Override
    public void discard(final String repoName) throws RepositoryException {
        // Discarding the serving repository is refused when the configuration names it as the
        // service repository. If the configuration names another repository, current falls back to
        // that name's map entry, which is null if the name was never registered. With no
        // configured name, current keeps pointing at the repository being removed.
        if (current != null && repoName.equals(current.getRepoName())) {
            String repositoryName = ResourceModuleContext.getConfig().getRepositoryName();
            if (StringUtils.isNotEmpty(repositoryName)) {
                if (repositoryName.equals(repoName)) {
                    throw new RepositoryException("[Resource] Can not remove repository " + repoName + ", for it's providing service!");
                } else {
                    current = alternateMap.get(repositoryName);
                }
            }
        }
        // An unregistered name removes nothing, so no shutdown, configuration change or event
        // happens.
        final ResourceRepository discard = alternateMap.remove(repoName);
        if (discard != null) {
            SUPPORT.fireBeforeDiscarded();
            // The shutdown and the configuration edits run inside one configuration transaction.
            Configurations.update(new Worker() {
                @Override
                public void run() {
                    discard.shutDown();
                    // When current is a multi-repository, only a name that is one of its fellows
                    // is detached and removed from the fellow list; any other name leaves the
                    // configuration unchanged. When current is not a multi-repository, the name is
                    // removed from the options.
                    if (current instanceof MultiResourceRepository) {
                        if (((MultiResourceRepository) current).getFellows().contains(repoName)) {
                            ((MultiResourceRepository) current).detach(repoName);
                            ResourceModuleContext.getConfig().removeFellow(repoName);
                        }
                    } else {
                        ResourceModuleContext.getConfig().removeOption(repoName);
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public Class<? extends Configuration>[] targets() {
                    return new Class[]{ResourceModuleContext.getConfig().getClass()};
                }
            });
            FineLoggerFactory.getLogger().info("[Resource] Repository {} is discarded!", repoName);
            SUPPORT.fireDiscarded();
        }
    }

    @Override
    public void addRepoEventListener(RepositoryEventListener listener) {
        SUPPORT.addListener(listener);
    }

    @Override
    public void removeRepoEventListener(RepositoryEventListener listener) {
        SUPPORT.removeListener(listener);
    }

    @Override
    public RepositoryEventListener[] getListeners() {
        // The listeners are copied into a new array, so changing the array does not change the
        // registered listeners.
        List listeners = SUPPORT.getListeners();
        return SUPPORT.getListeners().toArray(new RepositoryEventListener[listeners.size()]);
    }
}
