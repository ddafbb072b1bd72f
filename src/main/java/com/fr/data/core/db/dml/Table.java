package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.StringUtils;

/**
 * A table named by its schema (optional) and name.
 */
public class Table {

    private final String schema;
    private final String name;

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * The table as SQL names it, {@code schema.name}, each part in the dialect's form.
     */
    public String toStatementSQLString(Dialect dialect) {
        String table = dialect == null ? name : dialect.column2SQL(name);
        if (StringUtils.isBlank(schema)) {
            return table;
        }
        return (dialect == null ? schema : dialect.column2SQL(schema)) + "." + table;
    }
}
