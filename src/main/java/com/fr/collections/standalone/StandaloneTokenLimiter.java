/*
 * Lets at most limiter tokens through per window of stableIntervalMicros, where the window ends at
 * nextFreeTicketMicros as supplied by the ticket issuer. A call past the window end opens a new
 * window and takes its first token. Within the window each call decrements a counter and succeeds
 * while it was positive. The limiter works only once initialized, either from a config passed to
 * the constructor or later through setLimiter or resetLimiter.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.api.FineTokenLimiterConfig;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.api.TicketIssuer;
import com.fr.collections.base.DefaultTicketIssuer;
import com.fr.collections.base.DistributedSleepingStopwatch;
import com.fr.stable.StringUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

public class StandaloneTokenLimiter implements FineTokenLimiter, StandaloneObject {

    private String name;
    private int limiter;
    /**
     * Tokens left in the current window. Failed attempts keep decrementing it below zero; a new
     * window overwrites it rather than adding to it.
     */
    private AtomicInteger tokenLimiter;
    private long nextFreeTicketMicros;
    private long stableIntervalMicros;
    private SleepingStopwatch stopwatch;
    private boolean init;
    private TicketIssuer ticketIssuer;


    public StandaloneTokenLimiter(String name, FineTokenLimiterConfig config) {
        this.name = name;
        config(config);
    }


    private void config(@Nullable FineTokenLimiterConfig config) {
        if (config != null) {
            // A config without a stopwatch falls back to the distributed one, as the Redis limiter
            // does (a null one failed here).
            this.stopwatch = config.getSleepingStopwatch() == null ? new DistributedSleepingStopwatch() : config.getSleepingStopwatch();
            this.ticketIssuer = config.getTicketIssuer();
            this.tokenLimiter = new AtomicInteger();
            doSetLimiter(config.getLimiter(), config.getTimeout(), config.getTimeUnit(), false);
        } else {
            // Without a config the limiter stays uninitialized until setLimiter or resetLimiter is
            // called, and acquiring throws meanwhile.
            this.stopwatch = new DistributedSleepingStopwatch();
            this.ticketIssuer = new DefaultTicketIssuer();
            this.tokenLimiter = new AtomicInteger();
        }
    }


    @Override
    public double acquire() {
        checkInit();
        // Waits out the window and tries again until a token is taken (it returned after one
        // wait without taking any).
        long microsToWait = 0L;
        while (!tryAcquire()) {
            // Sleeps until the window end. A negative value means the end already passed, and only
            // positive waits are counted in the returned seconds.
            long wait = this.nextFreeTicketMicros - stopwatch.readMicros();
            stopwatch.sleepMicrosUninterruptibly(wait);
            microsToWait += Math.max(wait, 0L);
        }
        return 1.0d * microsToWait / TimeUnit.SECONDS.toMicros(1L);
    }

    @Override
    public synchronized boolean tryAcquire() {
        checkInit();
        if (this.stopwatch.readMicros() > this.nextFreeTicketMicros) {
            // limiter - 1 because this call takes the new window's first token.
            this.tokenLimiter.set(limiter - 1);
            this.nextFreeTicketMicros = this.ticketIssuer.getNextFreeTicketMicros(stopwatch, nextFreeTicketMicros, stableIntervalMicros);
            return true;
        } else {
            // Example: limiter 3 leaves the counter at 2 after the opening call. The next two
            // calls see 2 and 1 and pass; the fourth sees 0 and fails, leaving -1.
            return this.tokenLimiter.getAndDecrement() > 0;
        }
    }

    @Override
    public void setLimiter(int limiter, long timeout, TimeUnit unit) {
        // Without force this applies only while uninitialized, so on a configured limiter it does
        // nothing; resetLimiter always applies.
        doSetLimiter(limiter, timeout, unit, false);
    }

    @Override
    public void resetLimiter(int limiter, long timeout, TimeUnit unit) {
        doSetLimiter(limiter, timeout, unit, true);
    }

    @Override
    public void resetTokenNumber(int numberOfToken) {
        checkInit();
        // Changes the quota for later windows and the tokens left now, without moving the window
        // end.
        this.limiter = numberOfToken;
        this.tokenLimiter.set(numberOfToken);
    }

    @Override
    public boolean isInit() {
        return this.init;
    }


    private void doSetLimiter(int limiter, long timeout, TimeUnit unit, boolean force) {
        // A null unit means seconds; a timeout of 2 seconds gives a window of 2000000
        // microseconds.
        unit = unit == null ? TimeUnit.SECONDS : unit;
        checkArgument(limiter > 0 && timeout > 0, StringUtils.messageFormat(" {} FineTokenLimiter  limiter {}  timeout {} ", name, limiter, timeout));
        if (force || !isInit()) {

            stableIntervalMicros = TimeUnit.MICROSECONDS.convert(timeout, unit);
            // The first window is measured from the current stopwatch reading, and the token count
            // starts full.
            nextFreeTicketMicros = this.ticketIssuer.getNextFreeTicketMicros(stopwatch, stopwatch.readMicros(), stableIntervalMicros);
            this.limiter = limiter;
            this.tokenLimiter.set(limiter);
            this.init = true;
        }
    }

    private void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    private void checkInit() {
        if (!this.init) {
            throw new RuntimeException(StringUtils.messageFormat("not init TokenLimiter {} ", name));
        }
    }


}
