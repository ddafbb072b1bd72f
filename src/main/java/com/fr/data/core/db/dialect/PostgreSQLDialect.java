package com.fr.data.core.db.dialect;

/**
 * PostgreSQL: {@code LIMIT} form, its text and binary types and its Quartz delegate.
 */
public class PostgreSQLDialect extends GenericDialect {

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        return sql + " LIMIT " + limit + " OFFSET " + offset;
    }

    @Override
    protected String textType() {
        return "TEXT";
    }

    @Override
    protected String binaryType() {
        return "BYTEA";
    }

    @Override
    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";
    }
}
