package com.fr.collections.api;

import java.util.concurrent.TimeUnit;

/**
 * The settings a token limiter is built with: limiter tokens per timeout in timeUnit, the clock
 * and the rule for the next window.
 */
public class FineTokenLimiterConfig {

    private final int limiter;
    private final long timeout;
    private final TimeUnit timeUnit;
    private final SleepingStopwatch sleepingStopwatch;
    private final TicketIssuer ticketIssuer;

    public FineTokenLimiterConfig(int limiter, long timeout, TimeUnit timeUnit, SleepingStopwatch sleepingStopwatch, TicketIssuer ticketIssuer) {
        this.limiter = limiter;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.sleepingStopwatch = sleepingStopwatch;
        this.ticketIssuer = ticketIssuer;
    }

    public SleepingStopwatch getSleepingStopwatch() {
        return sleepingStopwatch;
    }

    public TicketIssuer getTicketIssuer() {
        return ticketIssuer;
    }

    public int getLimiter() {
        return limiter;
    }

    public long getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}
