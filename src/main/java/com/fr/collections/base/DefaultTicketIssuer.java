package com.fr.collections.base;

import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.api.TicketIssuer;

/**
 * The next window starts one interval after the end of the current one, or one interval after now
 * when the current one ended longer ago, so that idle windows are not granted afterwards.
 */
public class DefaultTicketIssuer implements TicketIssuer {

    @Override
    public long getNextFreeTicketMicros(SleepingStopwatch stopwatch, long nextFreeTicketMicros, long stableIntervalMicros) {
        return Math.max(nextFreeTicketMicros, stopwatch.readMicros()) + stableIntervalMicros;
    }
}
