package com.fr.stable.db.tenant;

/**
 * A stored row that belongs to one tenant.
 */
public interface MultiTenantDataRecord {

    String getId();

    void setId(String id);

    String getTenantId();

    void setTenantId(String tenantId);
}
