/*
 * Hands out one shared StateHubService per service name, each built over a single static store and
 * lock. setStorage must run before any applyFor* call, because the internal lookup throws while
 * the store is null. Callers receive a StateHubServiceWrapper cached in registerServices, and
 * reset swaps a fresh StandardStateHubService into every existing wrapper, so references already
 * handed out move to the current store and lock. Tenant variants derive the name through
 * TenantUtils.tenantIdConcat first, and the cleanable flag registers or unregisters that name with
 * CleanerManager on every call.
 */
package com.fr.store;

import com.fr.cleaner.CleanerManager;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.StandardStateHubService;
import com.fr.tenant.util.TenantUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理各个报表服务使用的stateHubService 这个StateHubService和LRUCache
 * 最大的区别在于需要注册，本类实现了注册功能
 *
 */
public class StateHubManager {
    /**
     * Keyed by the final service name, which is tenant-qualified for the tenant variants; values
     * are wrappers so reset can replace the inner service without breaking references callers
     * already hold.
     */
    private static final ConcurrentHashMap<String, StateHubServiceWrapper> registerServices = new ConcurrentHashMap<String, StateHubServiceWrapper>();

    private static Store store = null;

    private static Lock lock = null;

    /**
     * 申请注册一个StateHubService
     *
     * @param serviceName service名字
     * @return service
     */
    public static StateHubService applyForService(String serviceName) {
        return applyForServiceInternal(serviceName, false);
    }

    /**
     * 申请一个支持多租户的service
     *
     * @param serviceName ServiceName
     * @return StateHubService
     */
    public static StateHubService applyForTenantService(String serviceName) {
        return applyForServiceInternal(getTenantService(serviceName), false);
    }

    /**
     * 申请一个带清除接口的service
     *
     * @param serviceName ServiceName
     * @return StateHubService
     */
    public static StateHubService applyForCleanableService(String serviceName) {
        return applyForServiceInternal(serviceName, true);
    }


    /**
     * 申请一个支持多租户的带清除接口的service
     *
     * @param serviceName ServiceName
     * @return StateHubService
     */
    public static StateHubService applyForCleanableTenantService(String serviceName) {
        return applyForServiceInternal(getTenantService(serviceName), true);
    }

    /**
     * Cleaner registration runs on every call, so the cleanable flag of the most recent call wins
     * for a name; the lookup is then double-checked under the class lock, so two racing threads
     * still get the same single wrapper.
     */
    private static StateHubService applyForServiceInternal(String serviceName, boolean cleanable) {
        if (store == null) {
            throw new IllegalArgumentException("[StateService] cannot find store device");
        }
        if (cleanable) {
            CleanerManager.getInstance().registryToClear(serviceName);
        } else {
            CleanerManager.getInstance().unregister(serviceName);
        }
        StateHubService service = registerServices.get(serviceName);
        if (service == null) {
            synchronized (StateHubManager.class) {
                StateHubService registered = registerServices.get(serviceName);
                if (registered == null) {
                    // The new hub receives the store and lock that are current right now; later
                    // setStorage or setLock calls reach it only after reset rebuilds it.
                    StateHubService hub = new StandardStateHubService();
                    hub.setServiceName(serviceName);
                    hub.setStorage(store);
                    hub.setLock(lock);
                    StateHubServiceWrapper wrapper = new StateHubServiceWrapper(hub);
                    registerServices.put(serviceName, wrapper);
                    return wrapper;
                }

                return registered;
            }

        }

        return service;
    }

    /**
     * Cleans the previous store first if it is CleanCapable. Passing null makes isReady return
     * false and every applyFor* call throw. Services already registered keep their old store until
     * reset runs.
     */
    public static void setStorage(Store store) {
        if (StateHubManager.store instanceof CleanCapable) {
            ((CleanCapable) StateHubManager.store).clean();
        }
        StateHubManager.store = store;
        if (StateHubManager.store != null) {
            StateHubManager.store.refresh();
            FineLoggerFactory.getLogger().info("[StateService] state service refresh success");
        }
    }

    public static void setLock(Lock lock) {
        if (StateHubManager.lock instanceof CleanCapable) {
            ((CleanCapable) StateHubManager.lock).clean();
        }
        StateHubManager.lock = lock;
    }

    public static boolean isReady() {
        return store != null;
    }

    /**
     * Rebuilds each registered service against the current store and lock and puts it into the
     * existing wrapper, so names and wrappers stay the same while their backing changes.
     */
    public static void reset() {
        FineLoggerFactory.getLogger().info("[StateService] StateHubManager reset");
        for (Map.Entry<String, StateHubServiceWrapper> element : registerServices.entrySet()) {
            StateHubService service = new StandardStateHubService();
            service.setServiceName(element.getKey());
            service.setStorage(store);
            service.setLock(lock);
            element.getValue().setService(service);
        }
    }

    /**
     * 清空已注册的service并重启store WARNING: 只在系统初始化时使用.
     */
    @Deprecated
    public static void restart() {
        // Drops all registrations before restarting the store; wrappers handed out earlier keep
        // their old services, and store must be non-null here.
        registerServices.clear();
        store.restart();
    }

    private static String getTenantService(String serviceName) {
        return TenantUtils.tenantIdConcat(serviceName);
    }

}
