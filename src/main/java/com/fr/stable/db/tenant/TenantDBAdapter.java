/*
 * Module activator that wires multi-tenancy into the database layer. In prepare it registers a
 * global creation hook that adds the tenant interceptor, adds TenantEntity to the base entities
 * and makes the database the tenant store. In start it reloads tenant config and makes sure a
 * default tenant exists, which relies on the storage that prepare registered.
 */
package com.fr.stable.db.tenant;

import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.constant.BaseDBConstant;
import com.fr.stable.db.extra.DBCreationHook;
import com.fr.stable.db.tenant.interceptor.TenantInterceptor;
import com.fr.stable.db.tenant.storage.DBTenantStorage;
import com.fr.stable.db.tenant.storage.TenantEntity;
import com.fr.tenant.Tenant;
import com.fr.tenant.config.TenantConfig;
import com.fr.tenant.context.TenantContext;

public class TenantDBAdapter extends Activator implements Prepare {

    /**
     * Runs as each database is created and attaches the one shared interceptor instance; the
     * interceptor keeps no per-instance state.
     */
    private DBCreationHook creationHook = (option, configuration) ->
            option.addInterceptor(TenantInterceptor.INSTANCE);

    @Override
    public void prepare() {
        // 将多租户拦截器设置在全局
        DBContext.registerGlobalCreationHook(creationHook);

        // 注册租户实体
        addMutable(BaseDBConstant.BASE_ENTITY_KEY, TenantEntity.class);

        // 使用db存储租户信息
        TenantContext.registerStorage(DBTenantStorage.getInstance());
    }

    @Override
    public void start() {
        TenantConfig.getInstance().reload();
        // 默认租户不存在时创建
        if (DBTenantStorage.getInstance().getById("default") == null) {
            DBTenantStorage.getInstance().add(new Tenant("default"));
        }
    }

    @Override
    public void stop() {

    }
}
