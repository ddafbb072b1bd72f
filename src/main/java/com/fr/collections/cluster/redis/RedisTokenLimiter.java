/*
 * Rate-limits callers with a token bucket shared through the collections client: settings sit in a
 * map named after the limiter plus "__config", and the current token count sits in an atomic
 * integer named after it plus "__limiter". Each call fetches both afresh, so every instance using
 * the same name works on one bucket. When the stopwatch reading passes the stored next refill
 * time, the count is reset to the configured size and the next refill time is moved on by the
 * ticket issuer; otherwise a token is taken by decrementing. Setup writes the interval, first
 * refill time, size, count and init flag, but only once unless a reset is requested.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineAtomicInteger;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.api.FineTokenLimiterConfig;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.api.TicketIssuer;
import com.fr.collections.base.DefaultTicketIssuer;
import com.fr.collections.base.DistributedSleepingStopwatch;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * 令牌桶算法
 */
public class RedisTokenLimiter extends RedisObject implements FineTokenLimiter {

    /**
     * Keys in the shared config map; INIT is set to INIT_FLAT once setup has written the other
     * values.
     */
    private final static String NEXT_FREE_TICKET_MICROS = "nextFreeTicketMicros";
    private final static String STABLE_INTER_VAL_MICROS = "stableIntervalMicros";
    private final static String LIMITER = "limiter";
    private final static String INIT = "init";
    private final static Long INIT_FLAT = 1L;

    private SleepingStopwatch stopwatch;

    private TicketIssuer ticketIssuer;
    /**
     * 表示生产一个令牌所需要花费的时间  微秒
     **/
    private long stableIntervalMicros;

    public RedisTokenLimiter(String name, StoreCollectionsClient storeCollectionsClient,
                             FineStorePool pool, FineTokenLimiterConfig config) {
        super(name, storeCollectionsClient, pool);
        config(config);
    }

    private void config(@Nullable FineTokenLimiterConfig config) {
        if (config != null) {
            // A config without a stopwatch gets the distributed default; a config also triggers a
            // non-resetting setup, so an existing bucket of the same name keeps its settings.
            stopwatch = config.getSleepingStopwatch() == null ? new DistributedSleepingStopwatch() : config.getSleepingStopwatch();
            ticketIssuer = config.getTicketIssuer();
            doSetLimiter(config.getLimiter(), config.getTimeout(), config.getTimeUnit(), false);
        } else {
            stopwatch = new DistributedSleepingStopwatch();
            ticketIssuer = new DefaultTicketIssuer();
        }
    }

    private FineMap<String, Long> getConf() {
        return FineCollections.getInstance().getClient().getMap(getTokenLimiterConfigName(name));
    }

    private FineAtomicInteger getTokenLimiter() {
        return FineCollections.getInstance().getClient().getAtomicInteger(getTokenLimiterName(name));
    }

    private String getTokenLimiterConfigName(String name) {
        return name + "__config";
    }

    private String getTokenLimiterName(String name) {
        return name + "__limiter";
    }

    /**
     * 获取一个令牌 阻塞方法
     *
     * @return 需等待时间秒
     **/
    @Override
    public double acquire() {
        checkInit();
        // Waits out the window and tries again until a token is taken (it returned after one
        // wait without taking any).
        long microsToWait = 0L;
        while (!tryAcquire()) {
            // Wait until the stored refill time; a negative wait, when that time has already
            // passed, adds nothing to the total.
            long wait = getNextFreeTicketMicros() - stopwatch.readMicros();
            stopwatch.sleepMicrosUninterruptibly(wait);
            microsToWait += Math.max(wait, 0L);
        }
        // Micros are converted to seconds, e.g. 500000 micros waited returns 0.5.
        return 1.0 * microsToWait / TimeUnit.SECONDS.toMicros(1L);
    }

    /**
     * 尝试获得令牌，永远不会阻塞。
     */
    @Override
    public boolean tryAcquire() {
        // A failed attempt still decrements, so the count can go below zero: with 3 tokens, calls
        // see 3, 2 and 1 and succeed, the fourth sees 0, fails and leaves -1; the next refill sets
        // it back.
        FineAtomicInteger tokenLimiter = getTokenLimiter();
        checkInit();
        long nowMicros = stopwatch.readMicros();
        long nextFreeTicketMicros = getNextFreeTicketMicros();
        //已过下一次发放时间，则重置令牌数并占用一个令牌
        if (nowMicros > nextFreeTicketMicros) {
            // The refill spends one token on this call, so a size of 3 leaves 2.
            tokenLimiter.set(getLimiter() - 1);
            setNextFreeTicketMicros(
                    this.ticketIssuer.getNextFreeTicketMicros(stopwatch, nextFreeTicketMicros, getStableIntervalMicros()));
            return true;
        }
        //尝试获取令牌
        return tokenLimiter.getAndDecrement() > 0;
    }

    /**
     * 设置令牌桶初始大小
     */
    @Override
    public void setLimiter(int limiter, long timeout, TimeUnit timeUnit) {
        doSetLimiter(limiter, timeout, timeUnit, false);
    }

    @Override
    public void resetLimiter(int limiter, long timeout, TimeUnit timeUnit) {
        doSetLimiter(limiter, timeout, timeUnit, true);

    }

    /**
     * 重置令牌数/队列大小
     */
    @Override
    public void resetTokenNumber(int tokenNumber) {
        FineAtomicInteger tokenLimiter = getTokenLimiter();
        checkInit();
        // Updates the stored size and the live count together; the interval and refill time stay
        // as they are.
        setLimiter(tokenNumber);
        tokenLimiter.set(tokenNumber);
    }

    @Override
    public boolean isInit() {
        return getInit();
    }

    private void doSetLimiter(int limiter, long timeout, TimeUnit timeUnit, boolean reset) {
        if (timeUnit == null) {
            timeUnit = TimeUnit.SECONDS;
        }
        // Both size and timeout must be positive, e.g. a limiter of 0 throws
        // IllegalArgumentException.
        checkArgument(limiter > 0 && timeout > 0, StringUtils.messageFormat(" {} FineTokenLimiter  limiter {}  timeout {} ", name, limiter, timeout));
        // Without reset, a bucket that is already initialised is left untouched, so set calls
        // after the first have no effect.
        if (reset || !isInit()) {
            FineAtomicInteger tokenLimiter = getTokenLimiter();
            // The timeout becomes the refill interval in micros, e.g. 2 seconds gives 2000000.
            this.stableIntervalMicros = TimeUnit.MICROSECONDS.convert(timeout, timeUnit);
            setStableIntervalMicros(this.stableIntervalMicros);
            // The first refill time comes from the issuer, starting from the current stopwatch
            // reading.
            setNextFreeTicketMicros(this.ticketIssuer.getNextFreeTicketMicros(stopwatch, stopwatch.readMicros(), this.stableIntervalMicros));
            setLimiter(limiter);
            tokenLimiter.set(limiter);
            // The flag is written last, after all other settings are stored.
            setInit(INIT_FLAT);
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to
     * the calling method.
     */
    private void checkArgument(boolean b, Object errorMessageTemplate) {
        if (!b) {
            throw new IllegalArgumentException(String.valueOf(errorMessageTemplate));
        }
    }

    private void checkInit() {
        // Only logs; it writes nothing, and the caller carries on.
        if (!getInit()) {
            FineLoggerFactory.getLogger().info("[StateService] Reset FineTokenLimiter because it's not init.");
        }
    }


    private boolean getInit() {
        FineMap conf = getConf();
        return BOOLEAN_CONVERTOR.convert(conf.get(INIT)).booleanValue();
    }

    public long getNextFreeTicketMicros() {
        FineMap conf = getConf();
        return LONG_CONVERTOR.convert(conf.get(NEXT_FREE_TICKET_MICROS)).longValue();
    }

    public long getStableIntervalMicros() {
        FineMap conf = getConf();
        return LONG_CONVERTOR.convert(conf.get(STABLE_INTER_VAL_MICROS)).longValue();
    }

    public int getLimiter() {
        FineMap conf = getConf();
        // The size is stored as a long by setLimiter and read back as an int.
        return INT_CONVERTOR.convert(conf.get(LIMITER)).intValue();
    }

    public void setNextFreeTicketMicros(long nextFreeTicketMicros) {
        FineMap conf = getConf();
        conf.put(NEXT_FREE_TICKET_MICROS, nextFreeTicketMicros);
    }

    private void setStableIntervalMicros(long stableIntervalMicros) {
        FineMap conf = getConf();
        conf.put(STABLE_INTER_VAL_MICROS, stableIntervalMicros);
    }

    private void setLimiter(long limiter) {
        FineMap conf = getConf();
        conf.put(LIMITER, limiter);
    }

    private void setInit(long init) {
        FineMap conf = getConf();
        conf.put(INIT, init);
    }
}
