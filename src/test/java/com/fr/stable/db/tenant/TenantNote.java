package com.fr.stable.db.tenant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "test_tenant_note")
public class TenantNote extends BaseMultiTenantEntity {

    @Column(name = "text")
    private String text;

    public TenantNote() {
    }

    public TenantNote(String id, String text) {
        setId(id);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
