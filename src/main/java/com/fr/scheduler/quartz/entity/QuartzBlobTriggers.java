package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Table QRTZ_BLOB_TRIGGERS of the Quartz job store: a trigger of another type, stored serialized.
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_BLOB_TRIGGERS")
public class QuartzBlobTriggers extends QuartzEntity {

    @Id
    @Column(name = "TRIGGER_NAME", length = 200, nullable = false)
    private String triggerName;

    @Id
    @Column(name = "TRIGGER_GROUP", length = 200, nullable = false)
    private String triggerGroup;

    @Lob
    @Column(name = "BLOB_DATA")
    private byte[] blobData;
}
