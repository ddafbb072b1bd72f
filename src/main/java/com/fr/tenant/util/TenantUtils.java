/*
 * Prefixes a value with the current tenant's id. For example, tenant "t1" and value "cache" give
 * "t1_cache". The tenant comes from TenantContext.getCurrentWithException.
 */
package com.fr.tenant.util;

import com.fr.tenant.Tenant;
import com.fr.tenant.context.TenantContext;

/**
 * 租户帮助类
 *
 */
public class TenantUtils {

    public static final String DELIMITER = "_";

    public static String tenantIdConcat(String value) {
        return tenantIdConcat(value, DELIMITER);
    }

    public static String tenantIdConcat(String value, String delimiter) {
        Tenant tenant = TenantContext.getCurrentWithException();
        return tenant.getId() + delimiter + value;
    }
}
