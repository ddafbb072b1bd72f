package com.fr.collections.api;

import com.fr.collections.config.RateLimiterConfigure;

import java.util.concurrent.TimeUnit;

/**
 * Hands out permits at a steady rate; setRate must be called before the first acquire.
 */
public interface FineRateLimiter extends FineCollectionObject {

    /**
     * @return the seconds waited
     */
    double acquire();

    double acquire(int permits);

    boolean tryAcquire();

    boolean tryAcquire(int permits);

    boolean tryAcquire(long timeout, TimeUnit unit);

    boolean tryAcquire(int permits, long timeout, TimeUnit unit);

    void setRate(double permitsPerSecond);

    void setRate(double permitsPerSecond, SleepingStopwatch stopwatch);

    void setRate(double permitsPerSecond, double maxBurstSeconds, SleepingStopwatch stopwatch);

    double getRate();

    void configure(RateLimiterConfigure configure);
}
