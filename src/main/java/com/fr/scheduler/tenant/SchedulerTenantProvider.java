/*
 * Gives the scheduler name for the current tenant and registers a tenant from a given name.
 */
package com.fr.scheduler.tenant;

import com.fr.tenant.Tenant;
import com.fr.tenant.context.TenantContext;
import com.fr.scheduler.tool.SchedulerNameProvider;

/**
 * 为调度提供租户名的接口
 */
public class SchedulerTenantProvider implements SchedulerNameProvider {

    @Override
    public String getSchedulerName() {
        Tenant current = TenantContext.getCurrent();
        // With no current tenant, the fixed default name is used.
        if (current == null) {
            return "QuartzScheduler";
        }
        return current.getId();
    }

    @Override
    public void setSchedulerName(String id) {
        // A new tenant is built from the id each time.
        Tenant tenant = new Tenant(id);
        ScheduleThreadCurrentTenantProvider.INSTANCE.set(tenant);
    }
}
