/*
 * Runs a stored-procedure CallableStatement under TimeoutExecutor and returns the Boolean from
 * execute, which is true when the first result is a result set. It keeps its own statement field
 * instead of using the base class's. As a result, its cancel and clear4Timeout act on that
 * statement, and the base class's clean-up action is not run on timeout.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.restriction.BaseQueryTimeoutExecution;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Storeproc execution
 *
 */
public class StoreProcedureExecution extends BaseQueryTimeoutExecution<Boolean> {
    private NameSpace nameSpace;
    private CallableStatement statement;

    public StoreProcedureExecution(NameSpace nameSpace, CallableStatement statement) {
        this.nameSpace = nameSpace;
        this.statement = statement;
    }

    @Override
    public Boolean execute() throws SQLException {
        // Saves the name space for the current thread, which under TimeoutExecutor is the pool
        // thread that runs the statement, before executing it.
        Calculator.putThreadSavedNameSpace(nameSpace);

        return statement.execute();
    }

    @Override
    public void cancel() throws Exception {
        statement.cancel();
        statement.getResultSet().close();
    }

    @Override
    public void clear4Timeout() {
        // Only closes the statement; the clear action set on the base class is ignored by this
        // override.
        DBUtils.close(statement);
    }
}
