package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * The connection and schema whose tables or views are listed.
 */
public class TableViewParameter {

    private final Connection connection;
    private final String schema;

    public TableViewParameter(Connection connection, String schema) {
        this.connection = connection;
        this.schema = schema;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getSchema() {
        return schema;
    }
}
