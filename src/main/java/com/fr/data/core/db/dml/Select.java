package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.util.ArrayList;
import java.util.List;

/**
 * A select of columns of a table: all of them when none is added.
 */
public class Select extends DML {

    private final List<String> columnNames = new ArrayList<String>();

    public Select(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public void addColumnName(String columnName) {
        columnNames.add(columnName);
    }

    /**
     * {@code SELECT a, b FROM t}
     */
    public String toNormalSQLString() {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columnNames.isEmpty()) {
            sql.append('*');
        }
        for (int i = 0; i < columnNames.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(dialect.column2SQL(columnNames.get(i)));
        }
        return sql.append(" FROM ").append(table.toStatementSQLString(dialect)).toString();
    }

    /**
     * The select with a condition that no row meets, which still describes the columns.
     */
    public String noResultSQL() {
        return toNormalSQLString() + " WHERE 1 = 0";
    }

    @Override
    public String toStatementSQLString(Dialect dialect) {
        return toNormalSQLString();
    }
}
