/*
 * Keeps the single registry of state-service components and points the process-wide state hub at
 * whichever registered component accepts a configured service name. The private constructor
 * registers the standalone, single-Redis and Redis-cluster components in that order, and
 * registration skips any component whose type string is already present. Switching by name walks
 * the list and rewires StateHubManager's lock and storage and the FineCollections client from the
 * first component that accepts. It then persists crash flags that decide how a later failed switch
 * behaves. initComponent starts every component and registers its detector, and stopComponent
 * destroys every component and clears the hub's lock and storage.
 */
package com.fr.store.fun;

import com.fr.collections.FineCollections;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.fun.StateServiceComponent;
import com.fr.store.StateHubManager;
import com.fr.store.StateServerConfig;
import com.fr.store.StateServerPluginConfig;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.assist.SwitchSource;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.fun.impl.RedisClusterStateServiceComponent;
import com.fr.store.fun.impl.RedisStateServiceComponent;
import com.fr.store.fun.impl.StandaloneStateServiceComponent;
import com.fr.store.impl.accessor.enevt.FineStateServiceEvent;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class StateServiceComponentService {

    /**
     * Created eagerly, so init has already registered the built-in components by the time
     * getInstance returns.
     */
    private static final StateServiceComponentService INSTANCE = new StateServiceComponentService();

    /**
     * Kept in registration order; switching by name takes the first component whose accept returns
     * true, so order decides which of two accepting components wins.
     */
    private List<StateServiceComponent> components;

    /**
     * Serialises only the switch-by-name path, so two callers cannot rewire the state hub at once;
     * registration, unregistration and the component-level switchTo do not take it.
     */
    private final ReentrantLock LOCK = new ReentrantLock();

    private StateServiceComponentService() {
        init();
    }

    private void init() {
        components = new ArrayList<StateServiceComponent>(4);
        registerStateServiceComponent(new StandaloneStateServiceComponent());
        registerStateServiceComponent(new RedisStateServiceComponent());
        registerStateServiceComponent(new RedisClusterStateServiceComponent());
    }

    public static StateServiceComponentService getInstance() {
        return INSTANCE;
    }

    /**
     * Duplicates are detected by equal getType strings, so registering a second component of type
     * "redis" returns silently. A component whose getType throws is logged and passed over in the
     * comparison, so it does not block registration.
     */
    public void registerStateServiceComponent(StateServiceComponent componentNeedRegistered) {
        for (StateServiceComponent component : components) {
            try {
                if (component.getType().equals(componentNeedRegistered.getType())) {
                    // state service is registered already.
                    return;
                }
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
        // The same type scan is repeated inside a block synchronised on the class object.
        synchronized (StateServiceComponentService.class) {
            for (StateServiceComponent component : components) {
                try {
                    if (component.getType().equals(componentNeedRegistered.getType())) {
                        // state service is registered already.
                        return;
                    }
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e, e.getMessage());
                }
            }
        }
        // Reached only when neither scan found the type; the new component is appended after the
        // built-ins, so it is only tried by name after them.
        components.add(componentNeedRegistered);
        FineLoggerFactory.getLogger().info("[StateService] Register memory component type:{}.", componentNeedRegistered.getType());
    }


    /**
     * Matching is by type string, not identity, so any instance with the same type removes the
     * registered one; if nothing matches, the list is left unchanged.
     */
    public void unRegisterStateServiceComponent(StateServiceComponent componentNeedRemoved) {
        StateServiceComponent componentToStateService = null;
        for (StateServiceComponent component : components) {
            try {
                if (component.getType().equals(componentNeedRemoved.getType())) {
                    // state service is registered already.
                    componentToStateService = component;
                    FineLoggerFactory.getLogger().info("[StateService] UnRegister memory component type:{}.", componentNeedRemoved.getType());
                }
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
        if (componentToStateService != null) {
            components.remove(componentToStateService);
        }
    }

    /**
     * Uses the DEFAULT source, so a failed switch throws unless a plugin crash has already been
     * recorded.
     */
    public void switchTo(String stateService) {
        switchTo(stateService, SwitchSource.DEFAULT);
    }

    /**
     * Example: for "redis_cluster" on a local workspace, the standalone and redis components
     * decline, the cluster component accepts, the hub is rewired and both crash flags are cleared.
     * If every component declines or throws, the crash flag is set and the source decides the
     * rest: DEFAULT either falls back in configuration or throws, and PLUGIN switches to a fresh
     * standalone component.
     */
    public void switchTo(String stateService, SwitchSource switchSource) {
        LOCK.lock();
        try {
            for (final StateServiceComponent component : components) {
                try {
                    // An exception from accept or from the rewiring is logged and the loop moves
                    // on, so a failed switch can still reach a later accepting component or the
                    // failure path.
                    if (component.accept(stateService)) {
                        switchTo(component);
                        // The flags are cleared only after the hub has been rewired without error;
                        // the plugin flag is persisted through a configuration transaction.
                        Configurations.update(new WorkerAdaptor(StateServerPluginConfig.class) {

                            @Override
                            public void run() {
                                StateServiceHealthHelper.getInstance().setCrash(false);
                                StateServerPluginConfig.getInstance().setPluginCrash(false);
                            }
                        });
                        // Returning inside the try still runs the finally, so the lock is released
                        // on success.
                        return;
                    }
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            // state service does not exist or no component could be switched to, mark it as crashed
            StateServiceHealthHelper.getInstance().setCrash(true);
            FineLoggerFactory.getLogger().error("[StateService] Cannot find this state service: {} or fail to switch to it", stateService);
            if (SwitchSource.DEFAULT.equals(switchSource)) {
                // Under the DEFAULT source, a previously recorded plugin crash means emergency
                // mode is active, so the persisted configuration is set to non-shared "standalone"
                // instead of throwing.
                if (StateServerPluginConfig.getInstance().isPluginCrash()) {
                    // mark it if the emergency mode is activated
                    Configurations.update(new WorkerAdaptor(StateServerConfig.class) {

                        @Override
                        public void run() {
                            StateServerConfig.getInstance().setShareMode(false);
                            StateServerConfig.getInstance().setType("standalone");
                        }
                    });

                } else {
                    // Propagates to the caller after the finally releases the lock; the crash flag
                    // set above stays true.
                    throw new RuntimeException("[StateService] Switch State Service Failed!");
                }
            } else if (SwitchSource.PLUGIN.equals(switchSource)) {
                // plugin fails, locally use standalone state service. Start emergency system
                switchTo(new StandaloneStateServiceComponent());
                // Persisting the plugin crash makes a later DEFAULT-source failure take the
                // standalone fallback above rather than throw.
                Configurations.update(new WorkerAdaptor(StateServerPluginConfig.class) {

                    @Override
                    public void run() {
                        StateServerPluginConfig.getInstance().setPluginCrash(true);
                    }
                });
                FineLoggerFactory.getLogger().error("[StateService] Use standalone state service." +
                        "Attention!!! Standalone state service cannot provide any services, please change state service manually");
            }

        } finally {
            LOCK.unlock();
        }
    }

    /**
     * The destroy event fires before the lock and storage are replaced, and reset runs only once
     * both new objects are in place; the collections client and its config are installed last.
     * This overload takes no lock and changes no crash flags.
     */
    public void switchTo(StateServiceComponent component) {
        EventDispatcher.fire(FineStateServiceEvent.DESTROY_STORE_COLLECTION);
        StateHubManager.setLock(component.getLock());
        StateHubManager.setStorage(component.getStore());
        StateHubManager.reset();
        FineCollections.getInstance().setFineCollectionClient(component.getCollectionsClient(), component.getCollectionsConfig());
    }


    /**
     * Each component's init and detector registration share one try, so a failing component is
     * logged with its type and the rest still start; an init failure also skips that component's
     * detector registration.
     */
    public void initComponent() {
        for (StateServiceComponent component : components) {
            try {
                component.init();
                DetectorUtils.getInstance().registerDetector(component.getDetector());
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error("[StateService] State service component {} init error.", component.getType());
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
    }


    /**
     * Destroys every registered component, not just the active one; failures are logged and the
     * loop continues. The hub's lock and storage are nulled afterwards in every case.
     */
    public void stopComponent() {
        for (StateServiceComponent component : components) {
            try {
                component.destroy();
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
        StateHubManager.setLock(null);
        StateHubManager.setStorage(null);
    }


}
