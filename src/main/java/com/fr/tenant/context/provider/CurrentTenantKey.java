package com.fr.tenant.context.provider;

import com.fr.module.BaseStableKey;

/**
 * Key under which activators add their current-tenant providers.
 */
public class CurrentTenantKey extends BaseStableKey<CurrentTenantProvider> {

    public static final CurrentTenantKey KEY = new CurrentTenantKey();

    private CurrentTenantKey() {
    }
}
