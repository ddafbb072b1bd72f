package com.fr.collections.base;

import com.fr.collections.api.SleepingStopwatch;

import java.util.concurrent.TimeUnit;

/**
 * A clock read from the wall time, so that limiters on several nodes agree on the windows.
 */
public class DistributedSleepingStopwatch implements SleepingStopwatch {

    @Override
    public long readMicros() {
        return TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
    }

    @Override
    public void sleepMicrosUninterruptibly(long micros) {
        DefaultSleepingStopwatch.sleepUninterruptibly(micros);
    }
}
