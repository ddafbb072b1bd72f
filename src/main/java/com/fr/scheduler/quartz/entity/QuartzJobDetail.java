package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Table QRTZ_JOB_DETAILS of the Quartz job store, a stored job (its class, flags and serialized data map).
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_JOB_DETAILS")
public class QuartzJobDetail extends QuartzEntity {

    @Id
    @Column(name = "JOB_NAME", length = 200, nullable = false)
    private String jobName;

    @Id
    @Column(name = "JOB_GROUP", length = 200, nullable = false)
    private String jobGroup;

    @Column(name = "DESCRIPTION", length = 250)
    private String description;

    @Column(name = "JOB_CLASS_NAME", length = 250, nullable = false)
    private String jobClassName;

    @Column(name = "IS_DURABLE", nullable = false)
    private boolean isDurable;

    @Column(name = "IS_NONCONCURRENT", nullable = false)
    private boolean isNonconcurrent;

    @Column(name = "IS_UPDATE_DATA", nullable = false)
    private boolean isUpdateData;

    @Column(name = "REQUESTS_RECOVERY", nullable = false)
    private boolean requestsRecovery;

    @Lob
    @Column(name = "JOB_DATA")
    private byte[] jobData;
}
