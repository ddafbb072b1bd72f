package com.fr.collections.api;

/**
 * The clock of the limiters.
 */
public interface SleepingStopwatch {

    long readMicros();

    /**
     * Sleeps the given microseconds, not stopped by interrupts; zero or less returns at once.
     */
    void sleepMicrosUninterruptibly(long micros);
}
