package com.fr.log;

/**
 * Routes every call of {@link FineLogger} to one {@link #log} at its level; keeps nothing per
 * session.
 */
public abstract class AbstractFineLogger implements FineLogger {

    @Override
    public void debug(String msg, Object... args) {
        log(LogLevel.DEBUG, null, msg, args);
    }

    @Override
    public void info(String msg, Object... args) {
        log(LogLevel.INFO, null, msg, args);
    }

    @Override
    public void warn(String msg, Object... args) {
        log(LogLevel.WARN, null, msg, args);
    }

    @Override
    public void warn(String msg, Throwable e) {
        log(LogLevel.WARN, e, msg);
    }

    @Override
    public void warn(Throwable e, String msg, Object... args) {
        log(LogLevel.WARN, e, msg, args);
    }

    @Override
    public void error(String msg, Object... args) {
        log(LogLevel.ERROR, null, msg, args);
    }

    @Override
    public void error(String msg, Throwable e) {
        log(LogLevel.ERROR, e, msg);
    }

    @Override
    public void error(Throwable e, String msg, Object... args) {
        log(LogLevel.ERROR, e, msg, args);
    }

    @Override
    public void releaseSession() {
    }

    /**
     * Writes the message with its {@code {}} placeholders filled; the cause is e, else a trailing
     * Throwable argument that no placeholder takes.
     */
    protected abstract void log(LogLevel level, Throwable e, String msg, Object... args);
}
