package com.fr.collections.api;

import java.util.concurrent.TimeUnit;

/**
 * Grants a fixed number of tokens per time window.
 */
public interface FineTokenLimiter extends FineCollectionObject {

    /**
     * Waits until a token is granted.
     *
     * @return the seconds waited
     */
    double acquire();

    /**
     * @return whether a token was granted now
     */
    boolean tryAcquire();

    /**
     * Sets the tokens per window unless the limiter was set already.
     */
    void setLimiter(int limiter, long timeout, TimeUnit unit);

    /**
     * Sets the tokens per window even when the limiter was set already.
     */
    void resetLimiter(int limiter, long timeout, TimeUnit unit);

    void resetTokenNumber(int numberOfToken);

    boolean isInit();
}
