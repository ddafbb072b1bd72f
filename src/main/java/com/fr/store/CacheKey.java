/*
 * Tracks a time-to-live window in milliseconds: isExpire turns true once the current time passes
 * updateTime plus activeTime, and update restarts the window.
 */
package com.fr.store;

public class CacheKey {
    private long updateTime;
    private long activeTime;

    public CacheKey(long activeTime, long updateTime) {
        this.activeTime = activeTime;
        this.updateTime = updateTime;
    }

    public boolean isExpire() {
        return System.currentTimeMillis() > updateTime + activeTime;
    }

    public void update() {
        updateTime = System.currentTimeMillis();
    }

}
