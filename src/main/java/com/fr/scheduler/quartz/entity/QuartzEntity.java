package com.fr.scheduler.quartz.entity;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import java.io.Serializable;

/**
 * The scheduler name column that starts the primary key of every Quartz table. The entities only
 * describe the tables, so that the configuration database creates them; their key columns are the
 * entity's own identifier, hence serializable and compared by value.
 */
@MappedSuperclass
public abstract class QuartzEntity implements Serializable {

    @Id
    @Column(name = "SCHED_NAME", length = 120, nullable = false)
    private String schedName;

    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
