package com.fr.intelli.record;

/**
 * Keeps the unfinished messages of sessions where they outlive a crash, and hands them to the
 * metric when their session ends or after a restart.
 */
public interface Recorder<T> {

    /**
     * Keeps the session's current message, replacing the one kept before.
     */
    void write(String sessionId, T message);

    /**
     * Submits the messages kept before a restart whose sessions did not end.
     */
    void recover();

    /**
     * Submits the session's last message and forgets the session.
     */
    void calculationEnd(String sessionId, T message);
}
