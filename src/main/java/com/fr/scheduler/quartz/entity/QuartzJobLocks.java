package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Table QRTZ_LOCKS of the Quartz job store: a named row lock of the job store.
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_LOCKS")
public class QuartzJobLocks extends QuartzEntity {

    @Id
    @Column(name = "LOCK_NAME", length = 40, nullable = false)
    private String lockName;
}
