package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement on a table, written in the SQL of a dialect.
 */
public abstract class DML {

    protected final Table table;
    protected final Dialect dialect;

    protected DML(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect == null ? DialectFactory.getDefaultDialect() : dialect;
    }

    /**
     * The statement's SQL in the dialect.
     */
    public abstract String toStatementSQLString(Dialect dialect);

    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
        return connection.prepareStatement(toStatementSQLString(dialect));
    }
}
