package com.fr.stable.db.tenant;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * An entity with its own id and a tenant column. A row saved with the tenant "default" while
 * another tenant is current is stored under the current tenant.
 */
@MappedSuperclass
public abstract class BaseMultiTenantEntity extends BaseEntity implements MultiTenantDataRecord {

    private static final long serialVersionUID = 1L;

    @Column(name = "tenantId")
    private String tenantId = "default";

    @Override
    public String getTenantId() {
        return tenantId;
    }

    @Override
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
