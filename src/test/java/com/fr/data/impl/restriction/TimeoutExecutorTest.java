package com.fr.data.impl.restriction;

import org.junit.Test;

import java.sql.SQLTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A query task longer than its limit is cancelled and cleared, and its stored exception thrown.
 */
public class TimeoutExecutorTest {

    private static class SlowExecution extends BaseQueryTimeoutExecution<String> {
        final CountDownLatch cancelled = new CountDownLatch(1);
        int cleared;

        @Override
        public String execute() throws Exception {
            Thread.sleep(2000);
            return "done";
        }

        @Override
        public void cancel() {
            cancelled.countDown();
        }

        @Override
        public void clear4Timeout() {
            cleared++;
        }
    }

    @Test
    public void aSlowTaskIsCancelledAndItsExceptionThrown() throws Exception {
        SlowExecution execution = new SlowExecution();
        execution.setTimeout(100, TimeUnit.MILLISECONDS);
        SQLTimeoutException stored = new SQLTimeoutException("too slow");
        execution.setException(stored);
        try {
            TimeoutExecutor.execute(execution);
            fail();
        } catch (SQLTimeoutException e) {
            assertSame(stored, e);
        }
        assertTrue(execution.cancelled.await(1, TimeUnit.SECONDS));
        assertEquals(1, execution.cleared);

        // without a stored exception the timeout itself is thrown, not a NullPointerException
        SlowExecution plain = new SlowExecution();
        plain.setTimeout(100, TimeUnit.MILLISECONDS);
        try {
            TimeoutExecutor.execute(plain);
            fail();
        } catch (TimeoutException expected) {
            assertEquals(1, plain.cleared);
        }
    }
}
