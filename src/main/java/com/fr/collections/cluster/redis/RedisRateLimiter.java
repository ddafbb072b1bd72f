/*
 * Implements a rate limiter whose state sits in a hash at getSaveName, read and updated by server
 * scripts. Times come in microseconds from a local stopwatch. setRate must run first: it stores
 * the stopwatch and writes the interval, burst size and rate, and checkInit throws until a
 * stopwatch is set. acquire reserves permits through the reserve script and sleeps for the
 * returned wait. tryAcquire asks the try-reserve script whether permits fit within the timeout;
 * the script answers -1 when they do not.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.base.DefaultSleepingStopwatch;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.config.RateLimiterConfigure;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class RedisRateLimiter extends RedisObject implements FineRateLimiter {

    /**
     * Set only by setRate; supplies readMicros timestamps for the scripts and performs the sleeps.
     */
    private SleepingStopwatch stopwatch;

    public RedisRateLimiter(String name, StoreCollectionsClient collectionsClient, FineStorePool keysPool) {
        super(name, collectionsClient, keysPool);
    }

    @Override
    public double acquire() {
        return this.acquire(1);
    }

    @Override
    public double acquire(int permits) {
        long microsToWait = reserve(permits);
        stopwatch.sleepMicrosUninterruptibly(microsToWait);
        // Returns the slept time in seconds, for example 250000 micros gives 0.25.
        return 1.0D * microsToWait / TimeUnit.SECONDS.toMicros(1L);
    }

    @Override
    public boolean tryAcquire() {
        return tryAcquire(1, 0L, TimeUnit.MICROSECONDS);
    }

    @Override
    public boolean tryAcquire(int permits) {
        return tryAcquire(permits, 0, TimeUnit.MICROSECONDS);
    }

    @Override
    public boolean tryAcquire(long timeout, TimeUnit unit) {
        return tryAcquire(1, timeout, unit);
    }

    @Override
    public boolean tryAcquire(int permits, long timeout, TimeUnit unit) {
        // A negative timeout is clamped to 0, so the call becomes a non-waiting attempt.
        long timeoutMicros = Math.max(unit.toMicros(timeout), 0L);
        checkPermits(permits);
        checkInit();
        long microsToWait;
        long nowMicros = stopwatch.readMicros();
        Object o;

        long momentAvailable;
        o = eval(encodeString(getScriptById("rateLimiterTryReserve")), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeLongParameter(nowMicros), encodeIntParameter(permits), encodeLongParameter(timeoutMicros)));
        momentAvailable = LONG_CONVERTOR.convert(o);

        // -1 from the script means the permits cannot be had within the timeout, so nothing is
        // slept.
        if (momentAvailable == -1L) {
            return false;
        } else {
            // The script returns the moment the permits become available; only the part still in
            // the future is slept.
            microsToWait = Math.max(momentAvailable - nowMicros, 0L);
            stopwatch.sleepMicrosUninterruptibly(microsToWait);
            return true;
        }
    }

    @Override
    public void setRate(double value) {
        setRate(value, new DefaultSleepingStopwatch());
    }

    @Override
    public double getRate() {
        String str = hget(getSaveName(), "stableIntervalMicros");
        if (StringUtils.isNotEmpty(str)) {
            // The stored interval is converted back to a rate, for example "200000" gives 5.0
            // permits per second; a missing field gives 0.
            return TimeUnit.SECONDS.toMicros(1L) / Double.parseDouble(str);
        }
        return 0d;
    }

    @Override
    public void setRate(double permitsPerSecond, SleepingStopwatch stopwatch) {
        setRate(permitsPerSecond, 0, stopwatch);
    }

    @Override
    public void setRate(double value, double maxBurstInSeconds, SleepingStopwatch stopwatch) {
        checkArgument(value > 0 && !Double.isNaN(value), "rate must be positive");
        this.stopwatch = stopwatch;
        // Example: a rate of 5 gives 200000 micros between permits.
        double stableIntervalMicros = TimeUnit.SECONDS.toMicros(1L) / value;
        double maxPermits = 1.0;
        // Without a positive burst length only one permit can be stored; for example a 2 second
        // burst at rate 5 allows 10.
        if (maxBurstInSeconds > 0) {
            maxPermits = maxBurstInSeconds * value;
        }
        long nowMicros = stopwatch.readMicros();
        doSetRate(stableIntervalMicros, maxPermits, value, nowMicros);
    }

    /**
     * synchronized only serializes calls on this instance; the shared state is updated by the
     * script.
     */
    private synchronized void doSetRate(double stableIntervalMicros, double maxPermits, double permitsPerSecond, long nowMicros) {
        eval(encodeString(getScriptById("rateLimiterSetRate")), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeLongParameter(nowMicros), encodeDoubleParameter(stableIntervalMicros), encodeDoubleParameter(maxPermits), encodeDoubleParameter(permitsPerSecond)));
    }

    public SleepingStopwatch getStopwatch() {
        return stopwatch;
    }

    @Override
    public void configure(RateLimiterConfigure configure) {

    }

    /**
     * The int permit count is widened to double here; zero or negative requests are rejected.
     */
    private static void checkPermits(double permits) {
        if (permits <= 0.0) {
            throw new IllegalArgumentException(StringUtils.messageFormat("Requested permits ({}) must be positive", permits));
        }
    }

    final long reserveAndGetWaitLength(
            int permits, long nowMicros
    ) {
        long momentAvailable = reserveEarliestAvailable(permits, nowMicros);
        // Clamps to 0 when the reserved moment is already past.
        return Math.max(momentAvailable - nowMicros, 0);
    }

    final long reserveEarliestAvailable(int requiredPermits, long nowMicros) {
        // Debug logging prints the script text with the key and the arguments.
        FineLoggerFactory.getLogger().debug(getScriptById("rateLimiterReserve")
                + StringUtils.messageFormat("\n key:{},para: {}", getName(),
                Arrays.asList(nowMicros, requiredPermits)));

        // The permit count is sent as a double, and the reply is the moment the reservation
        // becomes available.
        Object o = eval(encodeString(getScriptById("rateLimiterReserve")), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeLongParameter(nowMicros), encodeDoubleParameter(requiredPermits)));
        return LONG_CONVERTOR.convert(o);
    }

    final long reserve(int permits) {
        // Validates the count and that setRate has run before the clock is read.
        checkPermits(permits);
        checkInit();
        return reserveAndGetWaitLength(permits, stopwatch.readMicros());
    }

    /**
     * Throws IllegalArgumentException carrying the message's string form when the condition is
     * false.
     */
    public void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    private void checkInit() {
        if (stopwatch == null) {
            throw new RuntimeException("[Cluster] not init RateLimiter");
        }
    }
}
