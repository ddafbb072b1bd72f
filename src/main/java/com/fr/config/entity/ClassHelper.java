package com.fr.config.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The class of an object kept in a configuration, stored under the object's path so that the
 * object can be made again when it is read.
 */
@Entity
@Table(name = "fine_conf_classname")
public class ClassHelper extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "classname", length = 1000)
    private String className;

    public ClassHelper() {
    }

    public ClassHelper(String id, String className) {
        setId(id);
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
