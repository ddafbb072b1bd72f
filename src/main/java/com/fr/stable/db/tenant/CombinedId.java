package com.fr.stable.db.tenant;

import com.fr.stable.AssistUtils;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import java.io.Serializable;

/**
 * The primary key (id, tenantId), so that tenants can use the same ids.
 */
@Embeddable
public class CombinedId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "id")
    private String id;

    @Column(name = "tenantId")
    private String tenantId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CombinedId)) {
            return false;
        }
        CombinedId other = (CombinedId) o;
        return AssistUtils.equals(id, other.id) && AssistUtils.equals(tenantId, other.tenantId);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(id, tenantId);
    }
}
