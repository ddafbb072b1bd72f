package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Table QRTZ_TRIGGERS of the Quartz job store, a stored trigger (its job, state, fire times and serialized data map).
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_TRIGGERS")
public class QuartzJobTriggers extends QuartzEntity {

    @Id
    @Column(name = "TRIGGER_NAME", length = 200, nullable = false)
    private String triggerName;

    @Id
    @Column(name = "TRIGGER_GROUP", length = 200, nullable = false)
    private String triggerGroup;

    @Column(name = "JOB_NAME", length = 200, nullable = false)
    private String jobName;

    @Column(name = "JOB_GROUP", length = 200, nullable = false)
    private String jobGroup;

    @Column(name = "DESCRIPTION", length = 250)
    private String description;

    @Column(name = "NEXT_FIRE_TIME")
    private Long nextFireTime;

    @Column(name = "PREV_FIRE_TIME")
    private Long prevFireTime;

    @Column(name = "PRIORITY")
    private Integer priority;

    @Column(name = "TRIGGER_STATE", length = 16, nullable = false)
    private String triggerState;

    @Column(name = "TRIGGER_TYPE", length = 8, nullable = false)
    private String triggerType;

    @Column(name = "START_TIME", nullable = false)
    private long startTime;

    @Column(name = "END_TIME")
    private Long endTime;

    @Column(name = "CALENDAR_NAME", length = 200)
    private String calendarName;

    @Column(name = "MISFIRE_INSTR")
    private Short misfireInstr;

    @Lob
    @Column(name = "JOB_DATA")
    private byte[] jobData;
}
