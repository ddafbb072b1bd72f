package com.fr.stable.db.tenant.storage;

import com.fr.stable.db.entity.BaseEntity;
import com.fr.tenant.Tenant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A stored tenant.
 */
@Entity
@Table(name = "fine_tenant")
public class TenantEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "name")
    private String name;

    public static TenantEntity create(Tenant tenant) {
        TenantEntity entity = new TenantEntity().id(tenant.getId());
        entity.name = tenant.getName();
        return entity;
    }

    public TenantEntity id(String id) {
        setId(id);
        return this;
    }

    public String getName() {
        return name;
    }
}
