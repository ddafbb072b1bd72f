package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Table QRTZ_SCHEDULER_STATE of the Quartz job store: the last check-in of a scheduler instance (used when clustered).
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_SCHEDULER_STATE")
public class QuartzScheduleState extends QuartzEntity {

    @Id
    @Column(name = "INSTANCE_NAME", length = 200, nullable = false)
    private String instanceName;

    @Column(name = "LAST_CHECKIN_TIME", nullable = false)
    private long lastCheckinTime;

    @Column(name = "CHECKIN_INTERVAL", nullable = false)
    private long checkinInterval;
}
