package com.fr.data.impl.restriction;

import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs the query counting a data set's rows, on the worker thread with the caller's session name
 * space.
 */
public class RowCountQueryExecution extends BaseQueryTimeoutExecution<ResultSet> {

    private final NameSpace nameSpace;
    private final String sql;

    public RowCountQueryExecution(NameSpace nameSpace, Statement statement, String sql) {
        this.nameSpace = nameSpace;
        this.sql = sql;
        setStatement(statement);
    }

    @Override
    public ResultSet execute() throws SQLException {
        Calculator.putThreadSavedNameSpace(nameSpace);
        return getStatement().executeQuery(sql);
    }
}
