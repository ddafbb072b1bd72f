package com.fr.web.session;

/**
 * Tells the client why its session is gone.
 */
public interface TimeoutSessionInfoReminder {

    /**
     * A new exception telling of the reason; the caller may change it.
     */
    TimeoutSessionException getErrorTextByType(TimeoutSessionType type);
}
