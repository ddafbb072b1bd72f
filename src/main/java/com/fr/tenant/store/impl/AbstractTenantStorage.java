/*
 * Makes adding and deleting tenants fire events once the subclass's persist or remove has run.
 * Event failures are only logged and never undo the storage change.
 */
package com.fr.tenant.store.impl;

import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.tenant.Tenant;
import com.fr.tenant.store.TenantManipulationEvent;
import com.fr.tenant.store.TenantStorage;

public abstract class AbstractTenantStorage implements TenantStorage {

    @Override
    public final void add(Tenant tenant) {
        persist(tenant);
        // Listener exceptions are caught so add still finishes after persist. An exception from
        // persist itself propagates, and then no event fires.
        try {
            EventDispatcher.fire(TenantManipulationEvent.AFTER_ADD, tenant);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public final Tenant delete(String id) {
        // The tenant with id "default" can never be deleted through this method.
        if ("default".equals(id)) {
            throw new IllegalArgumentException("default tenant can't be deleted!");
        }
        Tenant tenant = this.getById(id);
        // For an unknown id, nothing is removed, no event fires, and null is returned.
        if (tenant != null) {
            remove(id);
            try {
                EventDispatcher.fire(TenantManipulationEvent.AFTER_DELETE,tenant);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return tenant;
    }

    /**
     * 持久化
     * @param tenant 租户
     */
    protected abstract void persist(Tenant tenant);

    /**
     * 移除
     * @param id 租户id
     */
    protected abstract void remove(String id);

}
