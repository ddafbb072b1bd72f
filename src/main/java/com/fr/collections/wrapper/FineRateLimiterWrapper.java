/*
 * Forwards every rate-limiter call to a field inherited from AbstractCollectionWrapper, with
 * arguments and results unchanged. The acquire methods return a double and the tryAcquire forms a
 * boolean, both taken as is from the wrapped limiter. The three setRate overloads and configure
 * also go straight through, so rate changes take effect only through the wrapped object.
 */
package com.fr.collections.wrapper;

import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.config.RateLimiterConfigure;

import java.util.concurrent.TimeUnit;

public class FineRateLimiterWrapper extends AbstractCollectionWrapper <FineRateLimiter> implements FineRateLimiter {

    public FineRateLimiterWrapper(FineRateLimiter fineRateLimiter) {
        super(fineRateLimiter, FineRateLimiter.class);
    }

    @Override
    public double acquire() {
        // The double result is returned exactly as the wrapped limiter produced it.
        return t.acquire();
    }

    @Override
    public double acquire(int permits) {
        return t.acquire(permits);
    }

    @Override
    public boolean tryAcquire() {
        return t.tryAcquire();
    }

    @Override
    public boolean tryAcquire(int permits) {
        return t.tryAcquire(permits);
    }


    @Override
    public boolean tryAcquire(long timeout, TimeUnit unit) {
        return t.tryAcquire(timeout, unit);
    }

    @Override
    public boolean tryAcquire(int permits, long timeout, TimeUnit unit) {
        return t.tryAcquire(permits, timeout, unit);
    }

    @Override
    public void setRate(double permitsPerSecond) {
        t.setRate(permitsPerSecond);
    }

    @Override
    public double getRate() {
        return t.getRate();
    }


    @Override
    public void setRate(double permitsPerSecond, SleepingStopwatch stopwatch) {
        // The stopwatch is passed through untouched, so timing behaviour follows the one the
        // caller supplies.
        t.setRate(permitsPerSecond, stopwatch);
    }

    @Override
    public void setRate(double permitsPerSecond, double permits, SleepingStopwatch stopwatch) {
        t.setRate(permitsPerSecond, permits, stopwatch);
    }

    @Override
    public void configure(RateLimiterConfigure configure) {
        // The configure object is handed over whole; this class reads none of its fields.
        t.configure(configure);
    }
}
