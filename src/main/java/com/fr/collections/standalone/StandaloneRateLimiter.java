/*
 * Spaces out permits at a fixed rate using a stopwatch in microseconds. Each reservation moves
 * nextFreeTicketMicros forward by the cost of its permits, and callers sleep until the time their
 * reservation starts. Idle time before that point turns into stored permits, capped at maxPermits,
 * which are spent first and cost no wait. setRate must run first, as it sets the stopwatch and the
 * init flag that every acquire checks. Bookkeeping happens under the instance monitor, but
 * sleeping happens outside it.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.base.DefaultSleepingStopwatch;
import com.fr.collections.config.RateLimiterConfigure;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;

import java.util.concurrent.TimeUnit;

public class StandaloneRateLimiter implements FineRateLimiter, StandaloneObject {

    private SleepingStopwatch stopwatch;
    /**
     * Microsecond stopwatch time from which the next reservation is served. It may lie in the
     * future when earlier callers reserved ahead.
     */
    private long nextFreeTicketMicros = 0L;
    private double maxPermits;
    private double storedPermits;
    private double maxBurstSeconds;
    /**
     * Microseconds per permit; 5 permits per second gives 200000.
     */
    private double stableIntervalMicros;
    private boolean init;
    private String name;

    public StandaloneRateLimiter(String name) {
        this.name = name;
    }

    @Override
    public double acquire() {
        return acquire(1);
    }

    @Override
    public double acquire(int permits) {
        checkInit();
        long microsToWait = this.reserve(permits);
        stopwatch.sleepMicrosUninterruptibly(microsToWait);
        // Converts the wait to seconds: 400000 microseconds returns 0.4.
        return 1.0d * microsToWait / TimeUnit.SECONDS.toMicros(1L);
    }

    @Override
    public boolean tryAcquire() {
        return tryAcquire(1, 0, TimeUnit.MICROSECONDS);
    }

    @Override
    public boolean tryAcquire(int permits) {
        return tryAcquire(permits, 0, TimeUnit.MICROSECONDS);
    }

    @Override
    public boolean tryAcquire(long timeout, TimeUnit unit) {
        return this.tryAcquire(1, timeout, unit);
    }

    @Override
    public boolean tryAcquire(int permits, long timeout, TimeUnit unit) {
        checkInit();
        // A negative timeout counts as 0, meaning the call succeeds only if no wait is needed.
        long timeoutMicros = Math.max(unit.toMicros(timeout), 0L);
        checkPermits(permits);
        long microsToWait;

        synchronized (this) {
            long nowMicros = this.stopwatch.readMicros();

            if (!this.canAcquire(nowMicros, timeoutMicros)) {
                return false;
            } else {
                microsToWait = reserveAndGetWaitLength(permits, nowMicros);
            }
        }

        // Sleeps after leaving the monitor, so other callers can reserve meanwhile.
        this.stopwatch.sleepMicrosUninterruptibly(microsToWait);
        return true;
    }


    @Override
    public void setRate(double permitsPerSecond) {
        // Each call installs a fresh DefaultSleepingStopwatch.
        setRate(permitsPerSecond,new DefaultSleepingStopwatch());
    }

    @Override
    public double getRate() {
        // Permits per second from the interval: 200000 microseconds per permit gives 5.0.
        return TimeUnit.SECONDS.toMicros(1L) / stableIntervalMicros;
    }

    @Override
    public void setRate(double permitsPerSecond, SleepingStopwatch stopwatch) {
        setRate(permitsPerSecond, 0.0D, stopwatch);
    }

    @Override
    public void setRate(double permitsPerSecond, double maxBurstSeconds, SleepingStopwatch stopwatch) {
        // Rejects zero, negative and NaN rates.
        this.checkArgument(permitsPerSecond > 0.0D && !Double.isNaN(permitsPerSecond), "rate must be positive");
        this.init(stopwatch, maxBurstSeconds);
        // With no burst window, at most one permit is stored. The new maximum is only computed
        // here; doSetRate stores it after reading the old one, so the stored permits can be
        // rescaled.
        double maxPermits;
        if (maxBurstSeconds <= 0.0D) {
            maxPermits = 1.0D;
        } else {
            maxPermits = maxBurstSeconds * permitsPerSecond;
        }

        long nowMicros = stopwatch.readMicros();
        doSetRate(permitsPerSecond, maxPermits, nowMicros);
    }

    private synchronized void doSetRate(double permitsPerSecond, double maxPermits, long nowMicros) {
        double stableIntervalMicros = (double) TimeUnit.SECONDS.toMicros(1L) / permitsPerSecond;
        FineLoggerFactory.getLogger().info("[Cluster] standalone rate limiter {}  set rate {} per micros", this.name, stableIntervalMicros);
        this.stableIntervalMicros = stableIntervalMicros;
        // resync runs after the new interval is stored but before maxPermits changes. Idle time is
        // therefore turned into permits at the new rate and capped at the old maximum.
        resync(nowMicros);
        double oldMaxPermits = this.maxPermits;
        this.maxPermits = maxPermits;
        // An infinite old maximum fills the store to the new maximum. Otherwise stored permits
        // keep their share: 0.5 of a maximum of 1 becomes 5 of a new maximum of 10. On the first
        // call the old maximum is 0, so the store starts empty.
        if (CommonUtils.equals(oldMaxPermits, Double.POSITIVE_INFINITY)) {
            this.storedPermits = maxPermits;
        } else {
            this.storedPermits = oldMaxPermits == 0.0D ? 0.0D : this.storedPermits * maxPermits / oldMaxPermits;
        }
    }


    private void init(SleepingStopwatch stopwatch, double maxBurstSeconds) {
        this.init = true;
        this.stopwatch = stopwatch;
        this.maxBurstSeconds = maxBurstSeconds;
    }

    public SleepingStopwatch getStopwatch() {
        return stopwatch;
    }


    @Override
    public void configure(RateLimiterConfigure configure) {

    }


    private static void checkPermits(int permits) {
        if (permits <= 0) {
            throw new IllegalArgumentException(StringUtils.messageFormat("Requested permits ({}) must be positive", permits));
        }
    }

    final long queryEarliestAvailable(long nowMicros) {
        return this.nextFreeTicketMicros;
    }

    private boolean canAcquire(long nowMicros, long timeoutMicros) {
        // True when the next free moment is no later than now plus the timeout. Example: next free
        // at now+300000 fails with timeout 0 but passes with timeout 500000.
        return this.queryEarliestAvailable(nowMicros) - timeoutMicros <= nowMicros;
    }

    final long reserveAndGetWaitLength(int permits, long nowMicros) {
        long momentAvailable = this.reserveEarliestAvailable(permits, nowMicros);

        return Math.max(momentAvailable - nowMicros, 0L);
    }


    final long reserveEarliestAvailable(int permits, long nowMicros) {
        this.resync(nowMicros);
        // Returns the old nextFreeTicketMicros, so this caller waits only for earlier reservations
        // while its own cost delays the next caller. Example: at 200000 per permit, 3 permits with
        // 1 stored push nextFreeTicketMicros 400000 later, yet this call waits 0 if the limiter
        // was already free.
        long returnValue = this.nextFreeTicketMicros;
        // Stored permits are used first. The rest are fresh and cost stableIntervalMicros each,
        // while stored ones cost storedPermitsToWaitTime.
        double storedPermsToSpend = Math.min((double) permits, this.storedPermits);
        double freshPermits = (double) permits - storedPermsToSpend;
        long waitMicros = this.storedPermitsToWaitTime(this.storedPermits, storedPermsToSpend) + (long) (freshPermits * this.stableIntervalMicros);

        this.nextFreeTicketMicros = saturatedAdd(this.nextFreeTicketMicros, waitMicros);
        this.storedPermits -= storedPermsToSpend;
        return returnValue;
    }

    private void resync(long nowMicros) {
        // Time accrues permits only once the stopwatch has passed nextFreeTicketMicros. Example:
        // 600000 idle microseconds at 200000 per permit give 3, capped at maxPermits.
        if (nowMicros > this.nextFreeTicketMicros) {
            double newPermits = (double) (nowMicros - this.nextFreeTicketMicros) / this.coolDownIntervalMicros();
            this.storedPermits = Math.min(this.maxPermits, this.storedPermits + newPermits);
            this.nextFreeTicketMicros = nowMicros;
        }

    }


    private double coolDownIntervalMicros() {
        return this.stableIntervalMicros;
    }

    /**
     * Always 0, so stored permits are spent without any wait.
     */
    long storedPermitsToWaitTime(double storedPermits, double permitsToTake) {
        return 0L;
    }

    public long saturatedAdd(long l, long r) {
        long naiveSum = l + r;
        // Overflow is possible only when both operands share a sign and the sum's sign differs.
        // Then the sum's sign bit picks the bound: Long.MAX_VALUE + 1 wraps negative, sign bit 1,
        // giving MAX_VALUE; a negative overflow has sign bit 0, so MAX_VALUE + 1 wraps to
        // MIN_VALUE.
        return (l ^ r) < 0L | (l ^ naiveSum) >= 0L ? naiveSum : Long.MAX_VALUE + (naiveSum >>> 63 ^ 1L);
    }


    final long reserve(int permits) {
        checkPermits(permits);
        long returnValue;
        // The monitor covers only reading the stopwatch and updating state; acquire sleeps on the
        // result afterwards.
        synchronized (this) {
            returnValue = reserveAndGetWaitLength(permits, stopwatch.readMicros());
        }

        return returnValue;

    }



    public void checkArgument(boolean expression, Object errorMessage) {
        if(!expression){
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }

    }

    private void checkInit() {
        // init is set only by setRate.
        if (!this.init) {
            throw new RuntimeException("not init RateLimiter");
        }
    }
}
