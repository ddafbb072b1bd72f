/*
 * Base for query work run through TimeoutExecutor; it holds the timeout in milliseconds, an
 * exception to rethrow, the JDBC statement and a clean-up action. Subclasses are expected to set
 * the statement, since cancel and clear4Timeout both act on it. On a timeout the executor calls
 * cancel first and then clear4Timeout. clear4Timeout runs the clean-up action and then closes the
 * statement even if that action throws.
 */
package com.fr.data.impl.restriction;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.TimeoutExecution;
import com.fr.log.FineLoggerFactory;

import java.sql.Statement;
import java.util.concurrent.TimeUnit;

/**
 * Abstract class for query timeout
 *
 */
public abstract class BaseQueryTimeoutExecution<T> implements TimeoutExecution<T> {
    // 超时时间
    private long time = Long.MAX_VALUE;

    // 超时异常
    private Exception exception;

    private Statement statement;

    // 超时后需要采取的action
    private ActionAfterTimeout action4Timeout = ActionAfterTimeout.EMPTY;


    @Override
    public void cancel() throws Exception {
        // Asks the driver to stop the running statement before closing its current result set.
        statement.cancel();
        statement.getResultSet().close();
    }

    @Override
    public void clear4Timeout() {
        try {
            // Errors from the clean-up action are only logged, so the statement below is still
            // closed and the caller sees no exception from here.
            getClearAction4Timeout().doAction();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.close(statement);
        }

    }

    protected Statement getStatement() {
        return statement;
    }

    protected void setStatement(Statement statement) {
        this.statement = statement;
    }

    @Override
    public long getTimeout() {
        return time;
    }

    @Override
    public void setTimeout(long time, TimeUnit unit) {
        // Stored in milliseconds, e.g. setTimeout(5, SECONDS) keeps 5000; until this is called the
        // Long.MAX_VALUE default means the executor waits essentially without limit.
        this.time = unit.toMillis(time);
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public void setClearAction4Timeout(ActionAfterTimeout action4Timeout) {
        this.action4Timeout = action4Timeout;
    }

    @Override
    public ActionAfterTimeout getClearAction4Timeout() {
        return this.action4Timeout;
    }

}
