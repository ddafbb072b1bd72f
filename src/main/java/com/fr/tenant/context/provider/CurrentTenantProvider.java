package com.fr.tenant.context.provider;

import com.fr.tenant.Tenant;

/**
 * Tells which tenant the current thread works for, or null when it does not know.
 */
public interface CurrentTenantProvider {

    Tenant getCurrent();
}
