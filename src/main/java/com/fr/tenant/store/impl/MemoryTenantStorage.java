/*
 * Stores tenants in a concurrent map keyed by tenant id, which starts with a "default" tenant. The
 * storage hooks and lookups all read or write that map.
 */
package com.fr.tenant.store.impl;

import com.fr.tenant.Tenant;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * A basic in-memory implementation of {@link com.fr.tenant.store.TenantStorage}.
 *
 */
public class MemoryTenantStorage extends AbstractTenantStorage {
    
    private final Map<String, Tenant> tenants = new ConcurrentHashMap<>();
    
    public MemoryTenantStorage() {
        tenants.put("default", new Tenant("default"));
    }
    
    @Override
    protected void persist(Tenant tenant) {
        this.tenants.put(tenant.getId(), tenant);
    }

    @Override
    protected void remove(String id) {
        this.tenants.remove(id);
    }

    @Override
    public void update(Tenant tenant) {
        // Update only replaces an existing id; an unknown tenant is ignored, whereas persist would
        // insert it.
        if (tenants.containsKey(tenant.getId())) {
            this.tenants.put(tenant.getId(), tenant);
        }
    }

    @Override
    public Tenant getById(@NotNull String id) {
        return tenants.get(id);
    }

    @Override
    public Set<Tenant> getAllTenants() {
        // Returns a copy, so changes to the returned set do not affect the stored tenants.
        return new HashSet<>(tenants.values());
    }
}
