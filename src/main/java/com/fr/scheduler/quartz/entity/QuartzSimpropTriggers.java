package com.fr.scheduler.quartz.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import java.math.BigDecimal;

/**
 * Table QRTZ_SIMPROP_TRIGGERS of the Quartz job store: the properties of a calendar-interval or daily-time-interval trigger.
 * The columns are those of Quartz's own schema; the job store reads and writes them with JDBC.
 */
@Entity
@Table(name = "QRTZ_SIMPROP_TRIGGERS")
public class QuartzSimpropTriggers extends QuartzEntity {

    @Id
    @Column(name = "TRIGGER_NAME", length = 200, nullable = false)
    private String triggerName;

    @Id
    @Column(name = "TRIGGER_GROUP", length = 200, nullable = false)
    private String triggerGroup;

    @Column(name = "STR_PROP_1", length = 512)
    private String strProp1;

    @Column(name = "STR_PROP_2", length = 512)
    private String strProp2;

    @Column(name = "STR_PROP_3", length = 512)
    private String strProp3;

    @Column(name = "INT_PROP_1")
    private Integer intProp1;

    @Column(name = "INT_PROP_2")
    private Integer intProp2;

    @Column(name = "LONG_PROP_1")
    private Long longProp1;

    @Column(name = "LONG_PROP_2")
    private Long longProp2;

    @Column(name = "DEC_PROP_1", precision = 13, scale = 4)
    private BigDecimal decProp1;

    @Column(name = "DEC_PROP_2", precision = 13, scale = 4)
    private BigDecimal decProp2;

    @Column(name = "BOOL_PROP_1")
    private Boolean boolProp1;

    @Column(name = "BOOL_PROP_2")
    private Boolean boolProp2;
}
