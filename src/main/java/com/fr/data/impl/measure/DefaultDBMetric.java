package com.fr.data.impl.measure;

import com.fr.measure.metric.DBMetric;

/**
 * What was measured of one query: its source, SQL, times and result size.
 */
public class DefaultDBMetric implements DBMetric {

    private static final long serialVersionUID = 1L;

    private String dsName = "";
    private String sql = "";
    private boolean storeProcedure;
    private long cursorTime;
    private long queryStartTime;
    private long queryTime;
    private long rowCount;
    private long columnCount;
    private String connectionName = "";
    private String connectionId = "";

    @Override
    public String getDsName() {
        return dsName;
    }

    @Override
    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void setSql(String sql) {
        this.sql = sql;
    }

    @Override
    public boolean isStoreProcedure() {
        return storeProcedure;
    }

    @Override
    public void setStoreProcedure(boolean storeProcedure) {
        this.storeProcedure = storeProcedure;
    }

    @Override
    public long getCursorTime() {
        return cursorTime;
    }

    @Override
    public void setCursorTime(long cursorTime) {
        this.cursorTime = cursorTime;
    }

    @Override
    public long getQueryStartTime() {
        return queryStartTime;
    }

    @Override
    public void setQueryStartTime(long queryStartTime) {
        this.queryStartTime = queryStartTime;
    }

    @Override
    public long getQueryTime() {
        return queryTime;
    }

    @Override
    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    @Override
    public long getRowCount() {
        return rowCount;
    }

    @Override
    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public long getColumnCount() {
        return columnCount;
    }

    @Override
    public void setColumnCount(long columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * The time of the query and of reading its rows.
     */
    @Override
    public long getSqlTime() {
        return queryTime + cursorTime;
    }

    @Override
    public String getConnectionName() {
        return connectionName;
    }

    @Override
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }
}
