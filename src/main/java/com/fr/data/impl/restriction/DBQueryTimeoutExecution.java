package com.fr.data.impl.restriction;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs a data set's query, on the worker thread with the caller's session name space.
 */
public class DBQueryTimeoutExecution extends BaseQueryTimeoutExecution<ResultSet> {

    private final NameSpace nameSpace;
    private final Dialect dialect;
    private final Connection connection;
    private final String sql;

    public DBQueryTimeoutExecution(NameSpace nameSpace, Dialect dialect, Connection connection, Statement statement, String sql) {
        this.nameSpace = nameSpace;
        this.dialect = dialect;
        this.connection = connection;
        this.sql = sql;
        setStatement(statement);
    }

    @Override
    public ResultSet execute() throws SQLException {
        Calculator.putThreadSavedNameSpace(nameSpace);
        return getStatement().executeQuery(sql);
    }

    public Dialect getDialect() {
        return dialect;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getSql() {
        return sql;
    }
}
