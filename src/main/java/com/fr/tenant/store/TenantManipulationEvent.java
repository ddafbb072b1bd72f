package com.fr.tenant.store;

import com.fr.event.Event;
import com.fr.tenant.Tenant;

/**
 * Fired with the tenant after it was added to or deleted from the storage.
 */
public enum TenantManipulationEvent implements Event<Tenant> {
    AFTER_ADD, AFTER_DELETE
}
