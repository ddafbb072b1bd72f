package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.UniqueKey;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code CREATE TABLE} with its columns, primary key and unique keys.
 */
public class CreateTable extends DML {

    private final List<Column> columns = new ArrayList<Column>();
    private final List<UniqueKey> uniqueKeys = new ArrayList<UniqueKey>();

    public CreateTable(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public void addColumn(Column column) {
        columns.add(column);
    }

    public void addUniqueKey(UniqueKey uniqueKey) {
        uniqueKeys.add(uniqueKey);
    }

    @Override
    public String toStatementSQLString(Dialect dialect) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.toStatementSQLString(dialect)).append(" (");
        List<String> primary = new ArrayList<String>();
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(dialect.column2SQL(column.getName())).append(' ').append(dialect.columnDefinition(column));
            if (column.isPrimary()) {
                primary.add(dialect.column2SQL(column.getName()));
            }
        }
        if (!primary.isEmpty()) {
            sql.append(", PRIMARY KEY (").append(String.join(", ", primary)).append(')');
        }
        for (UniqueKey key : uniqueKeys) {
            sql.append(", UNIQUE (");
            String[] names = key.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(dialect.column2SQL(names[i]));
            }
            sql.append(')');
        }
        return sql.append(')').toString();
    }
}
