package com.fr.tenant.context.provider.impl;

import com.fr.tenant.Tenant;
import com.fr.tenant.context.provider.CurrentTenantProvider;

/**
 * Always answers the tenant it was made with (which may be null).
 */
public class DefaultCurrentTenantProvider implements CurrentTenantProvider {

    private final Tenant tenant;

    public DefaultCurrentTenantProvider(Tenant tenant) {
        this.tenant = tenant;
    }

    @Override
    public Tenant getCurrent() {
        return tenant;
    }
}
