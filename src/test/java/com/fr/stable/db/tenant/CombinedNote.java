package com.fr.stable.db.tenant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "test_combined_note")
public class CombinedNote extends BaseCombinedIdEntity {

    @Column(name = "text")
    private String text;

    public CombinedNote() {
    }

    public CombinedNote(String id, String tenantId, String text) {
        setId(id);
        setTenantId(tenantId);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
