/*
 * Module lifecycle hook. On start it registers every provider found under CurrentTenantKey with
 * TenantContext. On stop it returns TenantContext to in-memory storage with no providers. prepare
 * does nothing.
 */
package com.fr.tenant.context;

import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.tenant.context.provider.CurrentTenantKey;
import com.fr.tenant.context.provider.CurrentTenantProvider;

import java.util.List;

public class TenantActivator extends Activator implements Prepare {

    @Override
    public void prepare() {

    }

    @Override
    public void start() {
        List<CurrentTenantProvider> providers =  this.findMutable(CurrentTenantKey.KEY);
        for (CurrentTenantProvider provider: providers) {
            TenantContext.registerProvider(provider);
        }
    }

    @Override
    public void stop() {
        TenantContext.resetStorage();
        TenantContext.resetProvider();
    }
}
