package com.fr.data.impl.restriction;

import com.fr.data.impl.TimeoutExecution;

import java.sql.SQLTimeoutException;
import java.util.concurrent.TimeUnit;

/**
 * Gives the queries of the data sets the time limit in force: the one set here, none by default.
 */
public class SqlTimeoutChecker {

    private static volatile long timeoutSeconds = 0;

    private SqlTimeoutChecker() {
    }

    /**
     * @param seconds the most a data set query may take; 0 or less for no limit
     */
    public static void setTimeoutSeconds(long seconds) {
        timeoutSeconds = seconds;
    }

    /**
     * Sets the limit in force on the execution, with the exception it throws when the limit
     * passes.
     */
    public static void checkExecution(TimeoutExecution<?> execution) {
        long seconds = timeoutSeconds;
        if (seconds > 0) {
            execution.setTimeout(seconds, TimeUnit.SECONDS);
            execution.setException(new SQLTimeoutException("The query took more than " + seconds + " seconds"));
        }
    }
}
