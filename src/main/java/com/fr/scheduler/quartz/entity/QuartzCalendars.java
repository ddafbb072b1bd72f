package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Table QRTZ_CALENDARS of the Quartz job store: a calendar that triggers may name, stored serialized.
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_CALENDARS")
public class QuartzCalendars extends QuartzEntity {

    @Id
    @Column(name = "CALENDAR_NAME", length = 200, nullable = false)
    private String calendarName;

    @Lob
    @Column(name = "CALENDAR", nullable = false)
    private byte[] calendar;
}
