/*
 * Describes the measurements kept for one database query: data source and connection names, the
 * SQL text, whether it is a stored procedure, and timing, row and column counts. EMPTY_METER is a
 * shared null object whose getters return empty strings, zero or false and whose setters discard
 * their argument. Calls on it therefore never fail and never record anything.
 */
package com.fr.measure.metric;

import java.io.Serializable;

public interface DBMetric extends Serializable {
    /**
     * Because this is one shared instance, writes to it are lost; a caller that must keep values
     * needs its own DBMetric.
     */
    DBMetric EMPTY_METER = new DBMetric() {
		private static final long serialVersionUID = 6880559981761395578L;

		public String getDsName() {
            return "";
        }

        public void setDsName(String dsName) {

        }

        public String getSql() {
            return "";
        }

        public void setSql(String sql) {

        }

        public boolean isStoreProcedure() {
            return false;
        }

        public void setStoreProcedure(boolean isStoreProcedure) {

        }

        public long getCursorTime() {
            return 0;
        }

        public void setCursorTime(long cursorTime) {

        }

        public long getQueryStartTime() {
            return 0;
        }

        public void setQueryStartTime(long queryStartTime) {

        }

        public long getQueryTime() {
            return 0;
        }

        public void setQueryTime(long queryTime) {

        }

        public long getRowCount() {
            return 0;
        }

        public void setRowCount(long rowCount) {

        }

        public long getColumnCount() {
            return 0;
        }

        public void setColumnCount(long columnCount) {

        }

        public long getSqlTime() {
            return 0;
        }

        public String getConnectionName() {
            return "";
        }

        public void setConnectionName(String connectionName) {

        }

        public String getConnectionId() {
            return "";
        }

        public void setConnectionId(String connectionId) {

        }
    };

    String getDsName();

    void setDsName(String dsName);

    String getSql();

    void setSql(String sql);

    boolean isStoreProcedure();

    void setStoreProcedure(boolean isStoreProcedure);

    long getCursorTime();

    void setCursorTime(long cursorTime);

    long getQueryStartTime();

    void setQueryStartTime(long queryStartTime);

    long getQueryTime();

    void setQueryTime(long queryTime);

    long getRowCount();

    void setRowCount(long rowCount);

    long getColumnCount();

    void setColumnCount(long columnCount);

    /**
     * Unlike the other times, this one has no setter in the interface, so its value comes from the
     * implementation.
     */
    long getSqlTime();

    String getConnectionName();

    void setConnectionName(String connectionName);

    String getConnectionId();

    void setConnectionId(String connectionId);

}
