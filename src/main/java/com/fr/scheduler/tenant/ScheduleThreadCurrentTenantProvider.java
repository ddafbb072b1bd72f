/*
 * Single shared tenant provider whose set records a tenant through the inherited add.
 */
package com.fr.scheduler.tenant;

import com.fr.tenant.Tenant;
import com.fr.tenant.context.provider.impl.AbstractCurrentTenantProvider;

public class ScheduleThreadCurrentTenantProvider extends AbstractCurrentTenantProvider {

    public static final ScheduleThreadCurrentTenantProvider INSTANCE = new ScheduleThreadCurrentTenantProvider();

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private ScheduleThreadCurrentTenantProvider() {
    }

    public void set(Tenant tenant) {
        super.add(tenant);
    }
}
