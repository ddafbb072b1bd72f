package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Table QRTZ_PAUSED_TRIGGER_GRPS of the Quartz job store: a paused trigger group.
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_PAUSED_TRIGGER_GRPS")
public class QuartzPausedTriggersGRPS extends QuartzEntity {

    @Id
    @Column(name = "TRIGGER_GROUP", length = 200, nullable = false)
    private String triggerGroup;
}
