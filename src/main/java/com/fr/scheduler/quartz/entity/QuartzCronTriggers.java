package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Table QRTZ_CRON_TRIGGERS of the Quartz job store: the cron expression and time zone of a cron trigger.
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_CRON_TRIGGERS")
public class QuartzCronTriggers extends QuartzEntity {

    @Id
    @Column(name = "TRIGGER_NAME", length = 200, nullable = false)
    private String triggerName;

    @Id
    @Column(name = "TRIGGER_GROUP", length = 200, nullable = false)
    private String triggerGroup;

    @Column(name = "CRON_EXPRESSION", length = 120, nullable = false)
    private String cronExpression;

    @Column(name = "TIME_ZONE_ID", length = 80)
    private String timeZoneId;
}
