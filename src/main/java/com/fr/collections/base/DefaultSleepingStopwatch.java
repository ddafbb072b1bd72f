package com.fr.collections.base;

import com.fr.collections.api.SleepingStopwatch;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The clock of one JVM: microseconds since it was made, read from System.nanoTime.
 */
public class DefaultSleepingStopwatch implements SleepingStopwatch {

    private final long startNanos = System.nanoTime();

    @Override
    public long readMicros() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - startNanos);
    }

    @Override
    public void sleepMicrosUninterruptibly(long micros) {
        sleepUninterruptibly(micros);
    }

    /**
     * Parks until the time has passed, whatever interrupts come; the interrupt status is restored
     * afterwards.
     */
    static void sleepUninterruptibly(long micros) {
        if (micros <= 0) {
            return;
        }
        boolean interrupted = false;
        long end = System.nanoTime() + TimeUnit.MICROSECONDS.toNanos(micros);
        long remaining;
        while ((remaining = end - System.nanoTime()) > 0) {
            LockSupport.parkNanos(remaining);
            interrupted |= Thread.interrupted();
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
