/*
 * Reads one column of a table from a named relational datasource and returns its values as an
 * array, or one value when a row is given. run checks the arguments: datasource name, table, a
 * column name or 1-based column index, and an optional 1-based row. records opens the connection
 * and builds a dialect-aware single-column select. It then hands the result set to addColumnValue
 * or dealRowColumnValue, and closes everything in its finally block. Errors are logged, not
 * thrown, so the caller then gets the list as filled so far.
 */
package com.fr.function;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.script.AbstractFunction;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 将支持的关系型数据源中的列包装成一个数组
 */
@RestrictScript
public class RECORDS extends AbstractFunction{
    /**
     * Upper bound on the argument count; three arguments is the lower bound.
     */
    private static final int FOUR_ARG = 4;

    public Object run(final Object[] arguments) {
        int length = arguments.length;
        if (length < 3 || length > FOUR_ARG) {
            return Primitive.ERROR_NAME;
        }

        Object datasource = arguments[0];
        if (null == datasource) {
            return Primitive.NULL;
        }

        Object table = arguments[1];
        if (null == table) {
            return Primitive.NULL;
        }

        Object column = arguments[2];
        // -1 marks "no row requested", which makes records return the whole column.
        int row = -1;

        if (length == FOUR_ARG) {
            Object tempRow = arguments[3];
            // Only an Integer row is honoured; a row given as, say, the string "2" leaves row at
            // -1 and the whole column comes back.
            if (tempRow instanceof Integer) {
                row = Integer.parseInt(tempRow.toString());
            }
        }

        return records(datasource.toString(), table.toString(), column, row);
    }


    private Object records(String ds, String table, Object column, int row) {
        FArray list = new FArray();//存储类型,可以是数组,或单元格区域
        if (null == column || table == null || ds == null) {
            return Primitive.NULL;
        }
        Connection datasource = DatasourceManager.getProviderInstance().getConnection(ds);

        if (datasource == null) {
            return Primitive.NULL;
        }

        java.sql.Connection conn = getConnection(datasource);
        String sql = "";
        int columnIndex = 0;
        String[] columnNames = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            Dialect dialect = DialectFactory.generateDialect(conn);
            String tableSQL = DBUtils.table2SQL(conn, GeneralUtils.objectToString(table));
            // 通过列序访问列名
            if (column instanceof Integer) {
                columnIndex = Integer.parseInt(column.toString());
                sql = "select * from " + tableSQL;
                columnNames = DBUtils.checkInColumnNames(conn, dialect, sql);
                column = columnNames[columnIndex - 1];
            }
            //列名分方言
            sql = "select " + dialect.column2SQL(GeneralUtils.objectToString(column)) + " from " + tableSQL;
            ps = getPreparedStatement(conn, sql);
            rs = getResultSet(ps);

            if (row < 0) {
                addColumnValue(column, list, columnNames, columnIndex, rs);
            } else {
                // The single value is returned before the finally block closes the result set, so
                // it is read while the result set is still open.
                return dealRowColumnValue(column, row, list, columnNames, columnIndex, rs);
            }
        } catch (Exception e) {
            log(sql + e.getMessage(), e);
        } finally {
            release(conn, ps, rs);
        }
        return list;
    }

    /**
     * Counts fetched records from 1 and returns the value of the record whose count equals row.
     * With row 3 and five records, the third record's value comes back. Row 0, or a row past the
     * last record, falls through and returns the untouched empty list.
     */
    private Object dealRowColumnValue(Object column, int row, FArray list, String[] columnNames, int columnIndex, ResultSet rs) throws SQLException {
        int i = 0;
        while (rs.next()) {
            i++;
            if (i == row) {
                if (column instanceof Integer) {
                    return rs.getObject(columnNames[columnIndex - 1]);
                } else {
                    return rs.getObject(column.toString());
                }
            }
        }

        return list;
    }


    //关数据库连接
    private void release(java.sql.Connection conn, PreparedStatement ps, ResultSet rs) {
        // Closes in reverse order of opening: result set, then statement, then connection.
        DBUtils.closeResultSet(rs);

        DBUtils.closeStatement(ps);

        DBUtils.closeConnection(conn);
    }


    private void addColumnValue(Object column, FArray list, String[] columnNames, int columnIndex, ResultSet rs) throws SQLException {
        while (rs.next()) {
            if (column instanceof Integer) {
                list.add(rs.getObject(columnNames[columnIndex - 1]));
            } else {
                list.add(rs.getObject(column.toString()));
            }
        }
    }

    /**
     * On failure this logs and returns null; records then fails at rs.next(), and that exception
     * is logged in records' catch.
     */
    private ResultSet getResultSet(PreparedStatement ps) {
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
        } catch (SQLException e) {
            log(e.getMessage(), e);
        }
        return rs;
    }

    private PreparedStatement getPreparedStatement(java.sql.Connection conn, String sql) {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
        } catch (SQLException e) {
            log(e.getMessage(), e);
        }
        return ps;
    }

    /**
     * Returns null when the connection cannot be created, after logging the cause.
     */
    private java.sql.Connection getConnection(Connection datasource) {
        java.sql.Connection conn = null;
        try {
            conn = datasource.createConnection();
        } catch (Exception e) {
            log(e.getMessage(), e);
        }
        return conn;
    }

    public Function.Type getType() {
        return REPORT;
    }
}
