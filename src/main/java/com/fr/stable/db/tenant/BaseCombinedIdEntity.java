/*
 * Keeps an entity's id and tenant id in one embedded CombinedId primary key, and the record
 * accessors read and write that key's fields.
 */
package com.fr.stable.db.tenant;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class BaseCombinedIdEntity implements MultiTenantDataRecord {

    public static final String COMBINED_ID = "combinedId.id";

    public static final String COMBINED_TENANT_ID = "combinedId.tenantId";

    @Id
    private CombinedId combinedId;

    {
        // The key is created per instance, so the accessors have an object to delegate to before
        // any id or tenant id is set.
        combinedId = new CombinedId();
    }

    @Override
    public String getTenantId() {
        return combinedId.getTenantId();
    }

    @Override
    public void setTenantId(String tenantId) {
        combinedId.setTenantId(tenantId);
    }

    @Override
    public String getId() {
        return combinedId.getId();
    }

    @Override
    public void setId(String id) {
        combinedId.setId(id);
    }
}
