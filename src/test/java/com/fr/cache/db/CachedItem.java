package com.fr.cache.db;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An entity kept in the second-level cache.
 */
@Entity
@Table(name = "cached_item")
public class CachedItem extends BaseEntity {

    @Column(name = "name")
    private String name;

    public CachedItem() {
    }

    public CachedItem(String id, String name) {
        setId(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
