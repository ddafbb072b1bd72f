package com.fr.stable.db.exclude;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Base of entities whose rows are left out of backups: an id and a text value.
 */
@MappedSuperclass
public abstract class BackupExcludeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "value")
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
