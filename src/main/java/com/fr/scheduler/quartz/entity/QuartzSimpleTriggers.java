package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Table QRTZ_SIMPLE_TRIGGERS of the Quartz job store: the repeat settings of a simple trigger.
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_SIMPLE_TRIGGERS")
public class QuartzSimpleTriggers extends QuartzEntity {

    @Id
    @Column(name = "TRIGGER_NAME", length = 200, nullable = false)
    private String triggerName;

    @Id
    @Column(name = "TRIGGER_GROUP", length = 200, nullable = false)
    private String triggerGroup;

    @Column(name = "REPEAT_COUNT", nullable = false)
    private long repeatCount;

    @Column(name = "REPEAT_INTERVAL", nullable = false)
    private long repeatInterval;

    @Column(name = "TIMES_TRIGGERED", nullable = false)
    private long timesTriggered;
}
