/*
 * Decides whether multi-tenant mode is on. The flag starts from a JVM system property, and reload
 * refreshes it from that property or, in a local workspace only, from config/tenant.properties.
 * One eagerly built instance is shared through getInstance.
 */
package com.fr.tenant.config;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;
import com.fr.workspace.WorkContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TenantConfig {

    private static final String PROPERTY_FILE = "tenant.properties";

    private static final String PROPERTY_MULTI_TENANT_OPEN = "multiTenantOpen";

    private static final String SYSTEM_PROPERTY = "fine_multi_tenant_open";

    private static final TenantConfig INSTANCE = new TenantConfig();

    private boolean multiTenantOpen;

    public static TenantConfig getInstance() {
        return INSTANCE;
    }

    public TenantConfig() {
        // Boolean.parseBoolean gives false when the property is absent.
        this.multiTenantOpen = Boolean.parseBoolean(System.getProperty(SYSTEM_PROPERTY));
    }

    public void reload() {
        // 系统属性优先级高于配置文件
        if (System.getProperty(SYSTEM_PROPERTY) != null) {
            this.multiTenantOpen = Boolean.parseBoolean(System.getProperty(SYSTEM_PROPERTY));
            return;
        }

        // 非本地模式下不允许读取配置文件
        if (!WorkContext.getCurrent().isLocal()) {
            this.multiTenantOpen = false;
            return;
        }

        InputStream inputStream = WorkContext.getWorkResource().openStream(CommonUtils.pathJoin("config", "/" + PROPERTY_FILE));
        // A missing file leaves the current value as it was, and so does a file without the key.
        if (inputStream == null) {
            return;
        }
        try {
            Properties properties = new Properties();
            properties.load(inputStream);
            if (properties.containsKey(PROPERTY_MULTI_TENANT_OPEN)) {
                this.multiTenantOpen = Boolean.parseBoolean(properties.getProperty(PROPERTY_MULTI_TENANT_OPEN));
            }
        } catch (IOException e) {
            // A read failure is logged and the previous value is kept.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public boolean isMultiTenantOpen() {
        return multiTenantOpen;
    }


}
