package com.fr.data.core.db.dialect;

import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The forms of SQL and JDBC use that differ between databases. Implementations have a public
 * no-argument constructor ({@link DialectFactory} makes new ones to set a fetch size on).
 */
public interface Dialect {

    /**
     * The number of rows that the statements made by the dialect fetch at a time; 0 leaves the
     * driver's.
     */
    void setFetchSize(int fetchSize);

    /**
     * The query limited to {@code limit} rows from row {@code offset} (from 0).
     */
    String getLimitString(String sql, int offset, int limit);

    /**
     * The query counting the rows of the given one.
     */
    String getCountSql(String sql);

    SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

    /**
     * Runs a stored procedure call.
     *
     * @return the statement and its first result set (null when it gives none)
     */
    Object[] remoteProcedureCall(Connection connection, String sql) throws SQLException;

    /**
     * The columns of a result, their names read in the new charset when both charsets are named.
     */
    ColumnInformation[] getColumnInformation(Connection connection, ResultSet resultSet, String sql,
                                             String originalCharsetName, String newCharsetName) throws SQLException;

    /**
     * A statement to run the query with.
     */
    Statement createStatement(Connection connection, String sql) throws SQLException;

    /**
     * Makes the database number a self-increasing column where its type does not.
     */
    void createTriggerForSequenceParameter(Connection connection, String tableSQL, String columnSQL);

    /**
     * A table, schema or column name in the form the database reads it.
     */
    String column2SQL(String name);

    /**
     * The type and constraints of a column in {@code CREATE TABLE} and {@code ADD}, after its name.
     */
    String columnDefinition(Column column);

    /**
     * The class name of the Quartz job store delegate for the database.
     */
    String quartzDelegateClass();
}
