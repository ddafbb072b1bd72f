/*
 * Keeps the current tenant per thread in a TransmittableThreadLocal: subclasses set it with add
 * and clear it with remove, and getCurrent reads it back.
 */
package com.fr.tenant.context.provider.impl;

import com.fr.tenant.Tenant;
import com.fr.tenant.context.provider.CurrentTenantProvider;
import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * 抽象的租户提供者(当前)
 *
 */
public abstract class AbstractCurrentTenantProvider implements CurrentTenantProvider {

    /**
     * 使用并行TTL进行存储
     */
    private TransmittableThreadLocal<Tenant> tenants = new TransmittableThreadLocal<>();

    @Override
    public Tenant getCurrent() {
        // Returns null if no tenant was set on this thread or remove was already called.
        return this.tenants.get();
    }

    /**
     * 设置当前租户
     * @param tenant 租户
     */
    protected void add(Tenant tenant) {
        this.tenants.set(tenant);
    }

    /**
     * 移除当前租户信息
     * <p>使用后务必调用
     */
    protected void remove() {
        this.tenants.remove();
    }

}
