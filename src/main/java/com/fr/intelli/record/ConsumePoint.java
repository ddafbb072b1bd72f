/*
 * Records one timed operation as a persisted entry in the fine_intelli_consume_point table. An
 * entry holds an id, a source code from Original, a start time, finish, consume, memory, user and
 * request details, and a body that can hold any object as JSON, written by a shared Jackson
 * mapper. Points come from static create overloads, each of which calls a private constructor that
 * fills a different subset of fields, or from the Builder, which sets every field and can submit
 * the point through MetricRegistry. Fields that a path leaves out keep Java defaults: null strings
 * and zero numbers.
 */
package com.fr.intelli.record;

import com.fr.log.FineLoggerFactory;
import com.fr.log.message.AbstractMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Date;

@Entity
@Table(name = "fine_intelli_consume_point")
public class ConsumePoint extends AbstractMessage {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_FINISH = "finish";
    public static final String COLUMN_CONSUME = "consume";
    public static final String COLUMN_MEMORY = "memory";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_IP = "ip";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_BODY = "body";

    /**
     * Sets only id, consume and source; original must not be null, since toInt is called on it.
     */
    public static ConsumePoint create(String id, long consume, Original original){
        return new ConsumePoint(id, consume, original);
    }

    /**
     * Derives consume as end minus begin and marks the source as Original.EMBED; begin 1000 and
     * end 1250 give consume 250.
     */
    public static ConsumePoint create(String id, String title, long begin, long end){
        return create(id, title, begin, end, end - begin, Original.EMBED);
    }

    public static ConsumePoint create(String id, String title, long begin, long end, long consume, Original original){
        return new ConsumePoint(id, title, begin, end, consume, original);
    }

    /**
     * time becomes the record's Date; finish and consume are stored as given and not checked
     * against each other.
     */
    public static ConsumePoint create(String id, long time, long finish, long consume, Original original){
        return new ConsumePoint(id, time, finish, consume, original);
    }

    /**
     * Leaves source at 0 rather than a value from Original.
     */
    public static ConsumePoint create(String id, String title, long consume){
        return new ConsumePoint(id, title, consume);
    }

    public static ConsumePoint create(String id, String title, Original original){
        return new ConsumePoint(id, title, original);
    }

    public static ConsumePoint create(String id, String title, Original original, long cost, Object obj){
        return new ConsumePoint(id, title, original, cost, obj);
    }

    /**
     * No-argument constructor, which JPA needs to create entities when it loads rows.
     */
    public ConsumePoint() {}

    private ConsumePoint(String id, long time, long finish, long consume, Original original) {
        this.id = id;
        setTime(new Date(time));
        this.finish = finish;
        this.consume = consume;
        this.source = original.toInt();
    }

    private ConsumePoint(String id, long consume, Original original) {
        this.id = id;
        this.consume = consume;
        this.source = original.toInt();
    }

    private ConsumePoint(String id, String title, long begin, long end, long consume, Original original){
        this.id = id;
        this.title = title;
        setTime(new Date(begin));
        this.finish = end;
        this.consume = consume;
        source = original.toInt();
    }

    /**
     * Chains to the id/title/source constructor, then serializes obj into body; a null obj leaves
     * body null.
     */
    private ConsumePoint(String id, String title, Original original, Object obj) {
        this(id, title, original);
        setBodyObject(obj);
    }

    private ConsumePoint(String id, String title, Original original, long cost, Object obj) {
        // The cost is kept as consume; obj becomes the body.
        this(id, title, original.toInt(), cost);
        setBodyObject(obj);
    }

    private ConsumePoint(String id, String title, Original original) {
        this.id = id;
        this.title = title;
        source = original.toInt();
    }

    private ConsumePoint(String id, String title, long consume) {
        this.id = id;
        this.title = title;
        this.consume = consume;
    }

    /**
     * Takes source as an already converted int, so the cost-and-object constructor can pass
     * original.toInt() through this().
     */
    private ConsumePoint(String id, String title, int source, long consume) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.consume = consume;
    }

    @Column(name = COLUMN_ID)
    private String id;

    /**
     * Holds the int from Original.toInt, not the enum itself.
     */
    @Column(name = COLUMN_SOURCE)
    private int source;

    /**
     * Finish time in milliseconds; the begin/end create path sets it to end.
     */
    @Column(name = COLUMN_FINISH)
    private long finish;

    /**
     * Duration, either set directly or derived as end minus begin.
     */
    @Column(name = COLUMN_CONSUME)
    private long consume;

    /**
     * Set only through setMemory or the Builder.
     */
    @Column(name = COLUMN_MEMORY)
    private long memory;

    @Column(name = COLUMN_USERNAME)
    private String username;

    @Column(name = COLUMN_IP)
    private String ip;

    @Column(name = COLUMN_TITLE)
    private String title;

    @Column(name = COLUMN_TEXT)
    private String text;

    @Column(name = COLUMN_TYPE)
    private String type;

    @Column(name = COLUMN_COMMENT)
    private String comment;

    /**
     * JSON text from setBodyObject, or a raw string from setBody.
     */
    @Column(name = COLUMN_BODY)
    private String body;

    /**
     * One ObjectMapper shared by all instances; Jackson allows sharing a configured mapper across
     * threads.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Takes epoch milliseconds and wraps them in a Date for the setTime(Date) overload.
     */
    public void setTime(long current){
        setTime(new Date(current));
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public long getFinish() {
        return finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public long getConsume() {
        return consume;
    }

    public void setConsume(long consume) {
        this.consume = consume;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * A null obj leaves the current body as it is; a serialization failure is logged and also
     * leaves body unchanged, so the caller never sees an exception.
     */
    public void setBodyObject(Object obj) {
        if (obj != null) {
            try{
                setBody(mapper.writeValueAsString(obj));
            }catch (JsonProcessingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns null when no body is stored; otherwise parses the JSON into clazz and lets any
     * Jackson parse or mapping exception reach the caller.
     */
    public <T> T getBodyObject(Class<T> clazz) throws Exception {
        if (body != null) {
            return mapper.readValue(body, clazz);
        }
        return null;
    }

    /**
     * Builds a ConsumePoint field by field; unset numbers stay 0 and unset strings stay null.
     */
    public static class Builder{

        private String id;
        /**
         * Must be set before build, because build passes it to create, which calls toInt on it.
         */
        private Original source;
        /**
         * Defaults to when this Builder was created, not when build runs.
         */
        private long time = System.currentTimeMillis();
        private long finish;
        private long consume;
        private long memory;
        private String username;
        private String ip;
        private String title;
        private String text;
        private String type;
        private String comment;
        private String body;
        private Object bodyObject;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder source(Original source) {
            this.source = source;
            return this;
        }

        public Builder time(long time) {
            this.time = time;
            return this;
        }

        public Builder finish(long finish) {
            this.finish = finish;
            return this;
        }

        public Builder consume(long consume) {
            this.consume = consume;
            return this;
        }

        public Builder memory(long memory) {
            this.memory = memory;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder bodyObject(Object obj) {
            this.bodyObject = obj;
            return this;
        }

        public ConsumePoint build() {
            // Starts from the id/consume/source constructor, then copies each remaining field onto
            // the point.
            ConsumePoint consumePoint = ConsumePoint.create(this.id, this.consume, this.source);
            consumePoint.setTime(new Date(this.time));
            consumePoint.setFinish(this.finish);
            consumePoint.setTitle(this.title);
            consumePoint.setText(this.text);
            consumePoint.setType(this.type);
            consumePoint.setComment(this.comment);
            consumePoint.setBody(this.body);
            consumePoint.setIp(this.ip);
            consumePoint.setUsername(this.username);
            consumePoint.setMemory(this.memory);
            // Runs after setBody, so a non-null bodyObject replaces any raw body string; if
            // serialization fails, the raw body stays.
            if (this.bodyObject != null) {
                consumePoint.setBodyObject(this.bodyObject);
            }
            return consumePoint;
        }

        public void buildAndRecord() {
            ConsumePoint point = build();
            // build runs first, so a missing source throws before anything is submitted.
            MetricRegistry.getMetric().submit(point);
        }
    }
}
