package com.fr.log.message;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Base of the stored log messages: each has its own id and the time it tells of.
 */
@MappedSuperclass
public abstract class AbstractMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "messageId")
    private String messageId = UUID.randomUUID().toString();

    @Column(name = "time")
    private Date time;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
