package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Table QRTZ_FIRED_TRIGGERS of the Quartz job store: a trigger that has fired and whose job is running or about to run.
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_FIRED_TRIGGERS")
public class QuartzFiredTriggers extends QuartzEntity {

    @Id
    @Column(name = "ENTRY_ID", length = 95, nullable = false)
    private String entryId;

    @Column(name = "TRIGGER_NAME", length = 200, nullable = false)
    private String triggerName;

    @Column(name = "TRIGGER_GROUP", length = 200, nullable = false)
    private String triggerGroup;

    @Column(name = "INSTANCE_NAME", length = 200, nullable = false)
    private String instanceName;

    @Column(name = "FIRED_TIME", nullable = false)
    private long firedTime;

    @Column(name = "SCHED_TIME", nullable = false)
    private long schedTime;

    @Column(name = "PRIORITY", nullable = false)
    private int priority;

    @Column(name = "STATE", length = 16, nullable = false)
    private String state;

    @Column(name = "JOB_NAME", length = 200)
    private String jobName;

    @Column(name = "JOB_GROUP", length = 200)
    private String jobGroup;

    @Column(name = "IS_NONCONCURRENT")
    private Boolean isNonconcurrent;

    @Column(name = "REQUESTS_RECOVERY")
    private Boolean requestsRecovery;
}
