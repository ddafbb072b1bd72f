package com.fr.log;

/**
 * The product logger. Messages use {@code {}} placeholders filled from the arguments in order; a
 * trailing Throwable argument that no placeholder takes is logged as the cause.
 */
public interface FineLogger {

    boolean isDebugEnabled();

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable e);

    void warn(Throwable e, String msg, Object... args);

    void error(String msg, Object... args);

    void error(String msg, Throwable e);

    void error(Throwable e, String msg, Object... args);

    /**
     * Drops whatever the logger keeps for the current thread's session (called when a request
     * ends).
     */
    void releaseSession();
}
