package com.fr.stable.db.dao;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A plain entity for the database tests.
 */
@Entity
@Table(name = "test_item")
public class TestItem extends BaseEntity {

    @Column(name = "name")
    private String name;

    @Column(name = "score")
    private int score;

    public TestItem() {
    }

    public TestItem(String id, String name, int score) {
        setId(id);
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }
}
