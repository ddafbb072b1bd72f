package com.fr.data.core.db.dialect;

import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * The standard SQL forms (limits by {@code OFFSET ... FETCH}, identity columns), which H2 reads as
 * they are; the database-specific dialects change what their database writes otherwise.
 */
public class GenericDialect implements Dialect {

    private static final SQLTypeHandlerFactory HANDLERS = new SQLTypeHandlerFactory();

    private int fetchSize;

    @Override
    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        return sql + " OFFSET " + offset + " ROWS FETCH NEXT " + limit + " ROWS ONLY";
    }

    @Override
    public String getCountSql(String sql) {
        return "SELECT COUNT(*) FROM (" + sql + ") T";
    }

    @Override
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return HANDLERS;
    }

    @Override
    public Object[] remoteProcedureCall(Connection connection, String sql) throws SQLException {
        CallableStatement statement = connection.prepareCall(sql);
        ResultSet resultSet = statement.execute() ? statement.getResultSet() : null;
        return new Object[]{statement, resultSet};
    }

    @Override
    public ColumnInformation[] getColumnInformation(Connection connection, ResultSet resultSet, String sql,
                                                    String originalCharsetName, String newCharsetName) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        ColumnInformation[] columns = new ColumnInformation[metaData.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            String name = DBUtils.changeCharset(metaData.getColumnLabel(i + 1), originalCharsetName, newCharsetName);
            columns[i] = new ColumnInformation(name, metaData.getColumnType(i + 1), metaData.getColumnTypeName(i + 1), metaData.getPrecision(i + 1));
        }
        return columns;
    }

    @Override
    public Statement createStatement(Connection connection, String sql) throws SQLException {
        Statement statement = connection.createStatement();
        if (fetchSize > 0) {
            statement.setFetchSize(fetchSize);
        }
        return statement;
    }

    /**
     * Nothing to do: self-increasing columns are identity columns here.
     */
    @Override
    public void createTriggerForSequenceParameter(Connection connection, String tableSQL, String columnSQL) {
    }

    /**
     * The name as it is, which the database folds to its own letter case like the names in
     * user-written SQL.
     */
    @Override
    public String column2SQL(String name) {
        return name;
    }

    @Override
    public String columnDefinition(Column column) {
        StringBuilder definition = new StringBuilder(columnType(column.getType(), column.getSize()));
        if (column.isSelfIncrease()) {
            definition.append(' ').append(selfIncreaseSQL());
        }
        if (!column.isNull() || column.isPrimary()) {
            definition.append(" NOT NULL");
        }
        return definition.toString();
    }

    /**
     * The SQL type of a {@link Types} type with its size.
     */
    protected String columnType(int type, ColumnSize size) {
        switch (type) {
            case Types.CHAR:
            case Types.NCHAR:
                return "CHAR" + length(size, 1);
            case Types.VARCHAR:
            case Types.NVARCHAR:
                return "VARCHAR" + length(size, 255);
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return textType();
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return binaryType();
            case Types.BIT:
            case Types.BOOLEAN:
                return "BOOLEAN";
            case Types.TINYINT:
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return doubleType();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return size == null ? "DECIMAL" : "DECIMAL(" + size.getSize() + (size.getScale() >= 0 ? "," + size.getScale() : "") + ")";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            default:
                return "VARCHAR" + length(size, 255);
        }
    }

    protected String selfIncreaseSQL() {
        return "GENERATED BY DEFAULT AS IDENTITY";
    }

    protected String textType() {
        return "CLOB";
    }

    protected String binaryType() {
        return "BLOB";
    }

    protected String doubleType() {
        return "DOUBLE PRECISION";
    }

    private static String length(ColumnSize size, int defaultLength) {
        return "(" + (size == null || size.getSize() <= 0 ? defaultLength : size.getSize()) + ")";
    }

    @Override
    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
    }
}
