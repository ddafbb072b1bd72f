/*
 * Base for table definitions that can check, create, drop and extend their own database table. A
 * subclass fills columnsList in initColumns, which the constructor calls, and it can add unique
 * keys. createTable probes the table with select statements and drops a same-name table whose
 * columns do not match. It then issues CREATE TABLE with those columns and keys and adds triggers
 * for self-increasing columns. Existence checks rely on whether a query executes, not on metadata,
 * and each operation gets its dialect from DialectFactory for the given connection.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.UniqueKey;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对AbstractTableObject 的抽象类
 */
@API(level = 1)
public abstract class AbstractTableObject extends AbstractProvider implements TableObject {

    /**
     * Holds Column objects in definition order; getColumn indexes into it, and the probes and
     * CREATE TABLE use this order.
     */
    protected List columnsList = new ArrayList();
    /**
     * Becomes true only after a CREATE TABLE issued by createTable executes and commits.
     */
    protected boolean newTable = false;
    /**
     * Created lazily by addUniqueKey; while it is null, no unique keys are passed to CREATE TABLE.
     */
    protected List uniqueKeyList = null;
    public static final int CHECK_TABLE_EXSIT_ON_TABLENAME = 0;
    public static final int CHECK_TABLE_EXSIT_ON_TABLECOLUMNNAME = 1;
    protected int checkTableExistLevel = 1;

    public AbstractTableObject() {
        // initColumns runs inside this constructor, before any subclass field initializers, so it
        // cannot rely on subclass fields.
        initColumns();
    }

    public int currentAPILevel() {
        return 1;
    }

    public String mark4Provider() {
        return getTable().getName();
    }

    /**
     * 初始化列表
     */
    protected abstract void initColumns();

    /**
     * 有外键依赖的表返回外键依赖表的名字
     */
    public String foreignReference() {
        return null;
    }

    /**
     * 通过index获得指定的列
     */
    protected Column getColumn(int index) {
        return (Column) columnsList.get(index);
    }

    /**
     * 添加列到表中
     */
    protected void addColumn(Column c) {
        if (c != null) {
            columnsList.add(c);
        }
    }

    /**
     * 添加列记录,这些参数在Column中都是传入的.添加到表中
     */
    protected void addColumn(String colName, int colType, ColumnSize colSize) {
        addColumn(colName, colType, colSize, true);
    }

    protected void addColumn(String colName, int colType, ColumnSize colSize, boolean isNull) {
        addColumn(colName, colType, colSize, isNull, false);
    }

    protected void addColumn(String colName, int colType, ColumnSize colSize, boolean isNull, boolean isPrimary) {
        addColumn(colName, colType, colSize, isNull, isPrimary, false);
    }

    /**
     * Builds the Column with a null fourth argument. The shorter overloads default to nullable,
     * not primary and not self-increasing.
     */
    protected void addColumn(String colName, int colType, ColumnSize colSize, boolean isNull, boolean isPrimary, boolean isSelfIncrease) {
        Column column = new Column(colName, colType, colSize, null, isNull, isPrimary, isSelfIncrease);
        columnsList.add(column);
    }


    public void addNewColumnCompatibleOld(Connection con, Dialect dialect) {
    }

    /**
     * 检查这张表是不是已经存在
     */
    public boolean checkExist(Connection con) {
        return checkTable(con, false, false);
    }

    /**
     * 检查是不是存在同一张表
     */
    public boolean checkTable(Connection con, boolean checkNameOnly) {
        return checkTable(con, checkNameOnly, true);
    }

    private boolean checkTable(Connection con, boolean checkNameOnly, boolean needExceptionPrinted) {
        // The anonymous Select replaces its statement text with noResultSQL, so the probe depends
        // on the query being accepted rather than on any rows it returns.
        Select select = new Select(getTable(), DialectFactory.generateDialect(con)) {
            public String toStatementSQLString(Dialect dialect) {
                return noResultSQL();
            }
        };
        // When columns are checked, every defined column name is selected. A table missing any one
        // of them makes the query fail, and the check returns false.
        if (!checkNameOnly) {
            int size = this.columnsList.size();
            for (int i = 0; i < size; i++) {
                select.addColumnName(getColumn(i).getName());
            }
        }

        try (PreparedStatement ps = select.createPreparedStatement(con)) {
            //测试是执行，会抛出异常
            ps.executeQuery();
            return true;
        } catch (SQLException e) {
            // checkExist and checkSameNameTableExist pass false and fail silently; only the public
            // two-argument checkTable logs the exception.
            if (needExceptionPrinted) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            return false;
        }
    }

    /**
     * 检查是否存在同名表
     */
    public boolean checkSameNameTableExist(Connection con) {
        return checkTable(con, true, false);
    }


    public void addUniqueKey(UniqueKey unique) {
        // Null keys are ignored.
        if (unique == null) {
            return;
        }
        if (uniqueKeyList == null) {
            uniqueKeyList = new ArrayList();
        }
        uniqueKeyList.add(unique);
    }

    /**
     * 建表
     */
    public void createTable(Connection con) {
        // 判断表是否存在
        if (checkExist(con)) {
            return;
        }
        // 判断是否存在同名表
        if (checkSameNameTableExist(con)) {
            // Reached only when the name exists but the full column check failed. The old table is
            // then dropped, and a drop failure is only logged while creation is still attempted.
            try {
                dropTable(con);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        PreparedStatement ps = null;
        Dialect dialect = DialectFactory.generateDialect(con);
        CreateTable table = new CreateTable(getTable(), dialect);
        int size = columnsList.size();
        for (int d = 0; d < size; d++) {
            table.addColumn(getColumn(d));
        }
        if (uniqueKeyList != null) {
            for (Object key : uniqueKeyList) {
                UniqueKey u = (UniqueKey) key;
                table.addUniqueKey(u);
            }
        }
        try {
            ps = table.createPreparedStatement(con);
            ps.execute();
            con.commit();
            FineLoggerFactory.getLogger().info("Table " + getTable().getName() + " has been created successfully!");
            // Set only when both execute and commit succeed. Any exception is logged and the
            // statement is closed.
            newTable = true;
            ps.close();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e1) {
                FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
            }
        }

        // Runs after the create step whatever its outcome. Each column marked self-increasing gets
        // a trigger through the dialect, which receives the table's SQL form and the column name
        // passed through column2SQL.
        String statementSQL = getTable().toStatementSQLString(dialect);
        int s = columnsList.size();
        for (int i = 0; i < s; i++) {
            Column column = getColumn(i);
            if (column.isSelfIncrease()) {
                dialect.createTriggerForSequenceParameter(con, statementSQL, dialect.column2SQL(column.getName()));
            }
        }
    }

    /**
     * 移除这张表
     */
    public void dropTable(Connection con) throws Exception {
        PreparedStatement ps = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("DROP TABLE ");
            Dialect dialect = DialectFactory.generateDialect(con);
            // The table name goes through the dialect's column2SQL before it is appended to DROP
            // TABLE.
            sb.append(dialect.column2SQL(getTable().getName()));
            ps = con.prepareStatement(sb.toString());
            ps.execute();
            FineLoggerFactory.getLogger().info("Table " + getTable().getName() + " has been deleted successfully");
            ps.close();
            con.commit();
        } catch (SQLException e) {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e1) {
                FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
            }
            // Rethrown after the statement is closed; createTable catches and logs it.
            throw e;
        }
    }

    protected void addColumnsToTable(Column column, Connection con, Table table, Dialect dialect) {
        PreparedStatement ps = null;
        try {
            ps = new AddColumn(table, column, dialect).createPreparedStatement(con);
            ps.execute();
            con.commit();
        } catch (Exception e) {

            // Any failure of ADD COLUMN is swallowed after a rollback attempt, so callers cannot
            // tell from here whether the column was added.
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException e1) {
                }
            }
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e2) {
            }
        }
    }

    protected boolean findColumnInTable(String columnName, Connection con, Table table) {
        Select st = new Select(table, DialectFactory.generateDialect(con)) {
            public String toStatementSQLString(Dialect dialect) {
                return noResultSQL();
            }
        };
        // Column names come from the probe query's result set metadata. Indices start at 1, and
        // names match ignoring case, so "Id" finds "ID".
        try (PreparedStatement ps = st.createPreparedStatement(con); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                if (columnName.equalsIgnoreCase(metaData.getColumnName(i))) {
                    return true;
                }
            }
        } catch (SQLException e) {

        }
        // A SQLException, including one caused by a missing table, is swallowed and reported as
        // column not found.
        return false;
    }

}
