package com.fr.intelli.record;

/**
 * The measures of one call of a measured method.
 */
public class MeasureObject {

    private long consume;
    private String error;
    private long memory;
    private long sqlTime;
    private String sql;

    private MeasureObject() {
    }

    public static MeasureObject create() {
        return new MeasureObject();
    }

    /**
     * The time the call took, in ms.
     */
    public void consume(long consume) {
        this.consume = consume;
    }

    /**
     * The error of a failed call; empty when it succeeded.
     */
    public void error(String error) {
        this.error = error;
    }

    public void memory(long memory) {
        this.memory = memory;
    }

    public void sqlTime(long sqlTime) {
        this.sqlTime = sqlTime;
    }

    public void sql(String sql) {
        this.sql = sql;
    }

    public long getConsume() {
        return consume;
    }

    public String getError() {
        return error;
    }

    public long getMemory() {
        return memory;
    }

    public long getSqlTime() {
        return sqlTime;
    }

    public String getSql() {
        return sql;
    }
}
