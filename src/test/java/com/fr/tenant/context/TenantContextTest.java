package com.fr.tenant.context;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.extension.Prepare;
import com.fr.tenant.Tenant;
import com.fr.tenant.config.TenantConfig;
import com.fr.tenant.context.exception.AbsentTenantContextException;
import com.fr.tenant.context.provider.CurrentTenantKey;
import com.fr.tenant.context.provider.impl.DefaultCurrentTenantProvider;
import com.fr.tenant.store.TenantManipulationEvent;
import com.fr.tenant.util.TenantLoadingCache;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The tenant context in memory: isolated work, per-tenant caches, storage events and providers.
 */
public class TenantContextTest {

    @Before
    public void setUp() {
        System.setProperty("fine_multi_tenant_open", "true");
        TenantConfig.getInstance().reload();
        TenantContext.resetStorage();
        TenantContext.resetProvider();
    }

    @After
    public void tearDown() {
        System.clearProperty("fine_multi_tenant_open");
        TenantConfig.getInstance().reload();
        TenantContext.resetStorage();
        TenantContext.resetProvider();
    }

    @Test
    public void isolatedWorkSeesItsTenant() throws Exception {
        assertNull(TenantContext.getCurrent());
        List<String> seen = new ArrayList<>();
        TenantContext.doIsolatedWork(() -> {
            seen.add(TenantContext.getCurrent().getId());
            TenantContext.doIsolatedWork(() -> seen.add(TenantContext.getCurrent().getId()), "inner");
            seen.add(TenantContext.getCurrent().getId());
        }, "t1", "t2");
        assertEquals(Arrays.asList("t1", "inner", "t1", "t2", "inner", "t2"), seen);
        assertNull(TenantContext.getCurrent());
        assertEquals("default", TenantContext.getCurrentOrDefault().getId());
        try {
            TenantContext.getCurrentWithException();
            fail();
        } catch (AbsentTenantContextException expected) {
        }
    }

    @Test
    public void cacheKeepsAValuePerTenant() throws Exception {
        LoadingCache<String, String> cache = TenantLoadingCache.create(new CacheLoader<String, String>() {
            @Override
            public String load(String key) {
                return TenantContext.getCurrent().getId() + ":" + key;
            }
        });
        assertEquals("t1:k", TenantContext.doIsolatedResultWork(() -> cache.get("k"), "t1"));
        assertEquals("t2:k", TenantContext.doIsolatedResultWork(() -> cache.get("k"), "t2"));
        TenantContext.doIsolatedWork(() -> cache.put("own", "one"), "t1");
        assertEquals("one", TenantContext.doIsolatedResultWork(() -> cache.getIfPresent("own"), "t1"));
        assertNull(TenantContext.doIsolatedResultWork(() -> cache.getIfPresent("own"), "t2"));
        assertEquals(2L, (long) TenantContext.doIsolatedResultWork(cache::size, "t1"));
        assertEquals(1L, (long) TenantContext.doIsolatedResultWork(cache::size, "t2"));
        try {
            cache.get("k");
            fail();
        } catch (AbsentTenantContextException expected) {
        }
        LoadingCache<String, String> fallback = TenantLoadingCache.create(com.google.common.cache.CacheBuilder.newBuilder(),
                CacheLoader.from((String key) -> "v" + key), true);
        assertEquals("vk", fallback.getUnchecked("k"));
    }

    @Test
    public void addAndDeleteFireEvents() {
        List<String> events = new ArrayList<>();
        Listener<Tenant> listener = new Listener<Tenant>() {
            @Override
            public void on(Event event, Tenant tenant) {
                events.add(event + " " + tenant.getId() + " " + tenant.getName());
            }
        };
        EventDispatcher.listen(TenantManipulationEvent.AFTER_ADD, listener);
        EventDispatcher.listen(TenantManipulationEvent.AFTER_DELETE, listener);
        try {
            TenantContext.getStorage().add(new Tenant("t1", "One"));
            assertEquals("One", TenantContext.getStorage().getById("t1").getName());
            assertEquals(2, TenantContext.getStorage().getAllTenants().size());
            assertEquals("t1", TenantContext.getStorage().delete("t1").getId());
            assertNull(TenantContext.getStorage().delete("t1"));
            assertNull(TenantContext.getStorage().getById("t1"));
            try {
                TenantContext.getStorage().delete("default");
                fail();
            } catch (IllegalArgumentException expected) {
            }
        } finally {
            EventDispatcher.stopListen(listener);
        }
        assertEquals(Arrays.asList("AFTER_ADD t1 One", "AFTER_DELETE t1 One"), events);
    }

    @Test
    public void activatorRegistersProviders() {
        Module module = new Module("tenant", Arrays.asList(new Module(new ProviderActivator()), new Module(new TenantActivator())));
        module.start();
        try {
            assertEquals("p1", TenantContext.getCurrent().getId());
            TenantContext.doIsolatedWork(() -> assertEquals("t1", TenantContext.getCurrent().getId()), "t1");
            assertEquals("p1", TenantContext.getCurrent().getId());
        } finally {
            module.stop();
        }
        assertNull(TenantContext.getCurrent());
        assertTrue(TenantContext.getStorage().getById("default") != null);
    }

    /**
     * Adds a provider that always answers tenant p1.
     */
    public static class ProviderActivator extends Activator implements Prepare {
        @Override
        public void prepare() {
            addMutable(CurrentTenantKey.KEY, new DefaultCurrentTenantProvider(new Tenant("p1")));
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    }
}
