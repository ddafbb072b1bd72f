package com.fr.collections.wrapper;

import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.api.FineTokenLimiterConfig;

import java.util.concurrent.TimeUnit;

/**
 * Wraps a FineTokenLimiter and passes every call to t; the config (which may be null) is kept to
 * build the limiter again on another backend.
 */
public class FineTokenLimiterWrapper extends AbstractCollectionWrapper<FineTokenLimiter> implements FineTokenLimiter {

    public FineTokenLimiterWrapper(FineTokenLimiter fineTokenLimiter, FineTokenLimiterConfig config) {
        super(fineTokenLimiter, FineTokenLimiter.class, config);
    }

    @Override
    public double acquire() {
        return t.acquire();
    }

    @Override
    public boolean tryAcquire() {
        return t.tryAcquire();
    }

    @Override
    public void setLimiter(int limiter, long timeout, TimeUnit unit) {
        t.setLimiter(limiter, timeout, unit);
    }

    @Override
    public void resetLimiter(int limiter, long timeout, TimeUnit unit) {
        t.resetLimiter(limiter, timeout, unit);
    }

    @Override
    public void resetTokenNumber(int numberOfToken) {
        t.resetTokenNumber(numberOfToken);
    }

    @Override
    public boolean isInit() {
        return t.isInit();
    }
}
