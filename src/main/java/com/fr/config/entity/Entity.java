package com.fr.config.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * One stored setting of a configuration: the id is the setting's path (for example
 * "FineFocusPointConfig.allowRecordFitInfo") and the value its text.
 */
@javax.persistence.Entity
@Table(name = "fine_conf_entity")
public class Entity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "value", length = 65536)
    private String value;

    public Entity() {
    }

    public Entity(String id, String value) {
        setId(id);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
