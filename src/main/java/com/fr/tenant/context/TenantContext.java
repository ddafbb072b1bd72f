/*
 * Resolves the current tenant for the running thread and holds the process-wide tenant storage.
 * When multi-tenant mode is off, lookup gives a default tenant. Otherwise a thread-local temporary
 * provider, set by the isolated-work methods, takes priority, and after it the registered
 * providers are asked in turn. The isolated-work methods install that temporary provider around a
 * callback and restore the previous one afterwards, so such calls can nest.
 */
package com.fr.tenant.context;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.tenant.Tenant;
import com.fr.tenant.config.TenantConfig;
import com.fr.tenant.context.exception.AbsentTenantContextException;
import com.fr.tenant.context.isolation.IsolatedResultWork;
import com.fr.tenant.context.isolation.IsolatedWork;
import com.fr.tenant.context.provider.CurrentTenantProvider;
import com.fr.tenant.context.provider.impl.DefaultCurrentTenantProvider;
import com.fr.tenant.store.TenantStorage;
import com.fr.tenant.store.impl.AbstractTenantStorage;
import com.fr.tenant.store.impl.MemoryTenantStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class TenantContext {

    /**
     * Keyed by provider class, so at most one provider per class is kept.
     */
    private static final Map<Class<? extends CurrentTenantProvider>, CurrentTenantProvider> providers = new ConcurrentHashMap<>();

    private static final ThreadLocal<DefaultCurrentTenantProvider> tempTenantProvides = new ThreadLocal<>();

    /**
     * Starts as in-memory storage; registerStorage replaces it and resetStorage restores a fresh
     * in-memory one.
     */
    private static TenantStorage storage = new MemoryTenantStorage();

    public static void registerStorage(AbstractTenantStorage inStorage) {
        // A null argument leaves the current storage in place.
        if (inStorage != null) {
            storage = inStorage;
            FineLoggerFactory.getLogger().info("register tenant storage provider: {}", inStorage.getClass().getName());
        }
    }

    protected static void resetStorage() {
        storage = new MemoryTenantStorage();
    }

    protected static void registerProvider(CurrentTenantProvider provider) {
        // A second provider of a class that is already registered is ignored, though the log line
        // is still written.
        providers.putIfAbsent(provider.getClass(), provider);
        FineLoggerFactory.getLogger().info("register tenant context provider: {}", provider.getClass().getName());
    }

    protected static void resetProvider() {
        providers.clear();
    }

    @NotNull
    public static TenantStorage getStorage() {
        return storage;
    }

    public static Tenant getCurrent() {
        if (!TenantConfig.getInstance().isMultiTenantOpen()) {
            // A new default tenant is built on each call.
            return new Tenant("default");
        }

        // temp provider has the top priority
        CurrentTenantProvider tempProvider = tempTenantProvides.get();
        if (tempProvider != null) {
            // Whatever the temporary provider returns, including null, is returned without
            // consulting the registered providers.
            return tempProvider.getCurrent();
        }
        // get tenant from the registered providers
        for (CurrentTenantProvider provider: providers.values()) {
            Tenant tenant = provider.getCurrent();
            if (tenant != null) {
                return tenant;
            }
        }

        // Null here means multi-tenant mode is on but no provider knows the tenant; the two
        // wrappers below turn this into a default tenant or an exception.
        return null;
    }

    @NotNull
    public static Tenant getCurrentOrDefault() {
        Tenant tenant = getCurrent();
        if (tenant == null) {
            return new Tenant("default");
        }

        return tenant;
    }

    @NotNull
    public static Tenant getCurrentWithException() throws AbsentTenantContextException {
        Tenant tenant = getCurrent();
        if (tenant == null) {
            throw new AbsentTenantContextException();
        }

        return tenant;
    }

    public static void doIsolatedWork(IsolatedWork work, String... tenantIds) {
        FineLoggerFactory.getLogger().debug("begin tenant isolated work: {}", work.getClass());
        // Null or empty ids run the work once with a null tenant. For example, ids "a","b" run it
        // twice, first as tenant a and then as tenant b.
        String[] tenantIdsTmp = ArrayUtils.isEmpty(tenantIds) ? new String[] {null} : tenantIds;
        // Saved so that a nested call hands the outer temporary provider back when it finishes.
        DefaultCurrentTenantProvider provider = tempTenantProvides.get();
        try {
            for (String tenantId: tenantIdsTmp) {
                tempTenantProvides.set(new DefaultCurrentTenantProvider(tenantId == null ? null : new Tenant(tenantId)));
                work.doWork();
            }
        } finally {
            if (provider == null) {
                tempTenantProvides.remove();
            } else {
                tempTenantProvides.set(provider);
            }
            FineLoggerFactory.getLogger().debug("over tenant isolated work: {}", work.getClass());
        }
    }

    public static<T> T doIsolatedResultWork(IsolatedResultWork<T> work, String tenantId) throws Exception {
        FineLoggerFactory.getLogger().debug("begin tenant isolated work: {}", work.getClass());
        DefaultCurrentTenantProvider provider = tempTenantProvides.get();
        // A null id installs a provider built with a null tenant. It is set before the try, but
        // the finally still restores the saved provider.
        tempTenantProvides.set(new DefaultCurrentTenantProvider(tenantId == null ? null : new Tenant(tenantId)));
        try {
            return work.doWork();
        } finally {
            if (provider == null) {
                tempTenantProvides.remove();
            } else {
                tempTenantProvides.set(provider);
            }
            FineLoggerFactory.getLogger().debug("over tenant isolated work: {}", work.getClass());
        }
    }
}
