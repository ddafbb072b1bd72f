package com.fr.plugin.db;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The entity of a test plugin's table.
 */
@Entity
@Table(name = "plugin_test_note")
public class PluginNote extends BaseEntity {

    @Column(name = "text")
    private String text;

    public PluginNote() {
    }

    public PluginNote(String id, String text) {
        setId(id);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
