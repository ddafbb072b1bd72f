package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;

import java.io.Serializable;

/**
 * A table, view or stored procedure of a database schema.
 */
public class TableProcedure implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String schema;
    private final String name;
    private final String type;
    private final transient Dialect dialect;

    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * @return TABLE, VIEW or PROCEDURE
     */
    public String getType() {
        return type;
    }

    public Dialect getDialect() {
        return dialect;
    }

    @Override
    public String toString() {
        return schema == null ? name : schema + "." + name;
    }
}
