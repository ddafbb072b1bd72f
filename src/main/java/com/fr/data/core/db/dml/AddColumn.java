package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;

/**
 * {@code ALTER TABLE t ADD} a column.
 */
public class AddColumn extends DML {

    private final Column column;

    public AddColumn(Table table, Column column, Dialect dialect) {
        super(table, dialect);
        this.column = column;
    }

    @Override
    public String toStatementSQLString(Dialect dialect) {
        return "ALTER TABLE " + table.toStatementSQLString(dialect) + " ADD " + dialect.column2SQL(column.getName())
                + ' ' + dialect.columnDefinition(column);
    }
}
