package com.fr.log.message;

/**
 * A record of one SQL query run for a template: the SQL, its data source and connection, the time
 * it took and the size of its result.
 */
public class TemplateSQLMessage {

    private final String sql;
    private final String dsName;
    private final long sqlTime;
    private final long rowCount;
    private final long columnCount;
    private final String connectionId;
    private final String connectionName;

    private TemplateSQLMessage(String sql, String dsName, long sqlTime, long rowCount, long columnCount,
                               String connectionId, String connectionName) {
        this.sql = sql;
        this.dsName = dsName;
        this.sqlTime = sqlTime;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.connectionId = connectionId;
        this.connectionName = connectionName;
    }

    /**
     * @param sqlTime the time the query took, in milliseconds
     */
    public static TemplateSQLMessage build(String sql, String dsName, long sqlTime, long rowCount, long columnCount,
                                           String connectionId, String connectionName) {
        return new TemplateSQLMessage(sql, dsName, sqlTime, rowCount, columnCount, connectionId, connectionName);
    }

    public String getSql() {
        return sql;
    }

    public String getDsName() {
        return dsName;
    }

    public long getSqlTime() {
        return sqlTime;
    }

    public long getRowCount() {
        return rowCount;
    }

    public long getColumnCount() {
        return columnCount;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    @Override
    public String toString() {
        return "TemplateSQLMessage{sql=" + sql + ", dsName=" + dsName + ", sqlTime=" + sqlTime
                + ", rowCount=" + rowCount + ", columnCount=" + columnCount
                + ", connectionId=" + connectionId + ", connectionName=" + connectionName + "}";
    }
}
