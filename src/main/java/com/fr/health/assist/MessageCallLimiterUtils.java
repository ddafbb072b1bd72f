package com.fr.health.assist;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Limits how often a message of a namespace is sent from this node: at most once per interval.
 */
public class MessageCallLimiterUtils {

    private static final Map<String, Long> LAST_CALLS = new ConcurrentHashMap<>();

    private MessageCallLimiterUtils() {
    }

    /**
     * Answers whether a message of the namespace may be sent now, and if so counts it as sent.
     *
     * @param nameSpace the kind of message
     * @param unit      the unit of the interval
     * @param interval  the time that must pass between two messages
     * @return true when none was sent within the interval
     */
    public static boolean callStandaloneFreqCheck(String nameSpace, TimeUnit unit, long interval) {
        final long now = System.currentTimeMillis();
        final long intervalMillis = unit.toMillis(interval);
        final boolean[] allowed = new boolean[1];
        LAST_CALLS.compute(nameSpace, (ns, last) -> {
            allowed[0] = last == null || now - last >= intervalMillis;
            return allowed[0] ? now : last;
        });
        return allowed[0];
    }

    /**
     * Forgets the last message of the namespace, so the next one may be sent at once.
     */
    public static void resetStandaloneFreqCheck(String nameSpace, TimeUnit unit, long interval) {
        LAST_CALLS.remove(nameSpace);
    }
}
