package com.fr.collections.api;

/**
 * Decides when a token limiter's next window starts.
 */
public interface TicketIssuer {

    /**
     * @param stopwatch            the limiter's clock
     * @param nextFreeTicketMicros the start of the current window
     * @param stableIntervalMicros the length of a window
     * @return the start of the next window
     */
    long getNextFreeTicketMicros(SleepingStopwatch stopwatch, long nextFreeTicketMicros, long stableIntervalMicros);
}
