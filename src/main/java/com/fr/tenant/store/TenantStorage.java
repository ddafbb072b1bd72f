package com.fr.tenant.store;

import com.fr.tenant.Tenant;

import java.util.Set;

/**
 * Where the tenants are kept.
 */
public interface TenantStorage {

    /**
     * Stores the tenant and fires {@link TenantManipulationEvent#AFTER_ADD}.
     */
    void add(Tenant tenant);

    /**
     * Removes the tenant and fires {@link TenantManipulationEvent#AFTER_DELETE}; returns the removed
     * tenant, or null when there was none with the id.
     */
    Tenant delete(String id);

    void update(Tenant tenant);

    /**
     * Null when there is no tenant with the id.
     */
    Tenant getById(String id);

    Set<Tenant> getAllTenants();
}
