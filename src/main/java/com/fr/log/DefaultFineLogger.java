package com.fr.log;

import com.fr.general.log.MessageFormatter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger in use until one is registered: writes through java.util.logging (logger "com.fr"),
 * whose default console handler prints INFO and above, with stack traces, to System.err.
 * Debug maps to FINE.
 */
final class DefaultFineLogger implements FineLogger {

    static final DefaultFineLogger INSTANCE = new DefaultFineLogger();

    private final Logger logger = Logger.getLogger("com.fr");

    private DefaultFineLogger() {
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    @Override
    public void debug(String msg, Object... args) {
        log(Level.FINE, null, msg, args);
    }

    @Override
    public void info(String msg, Object... args) {
        log(Level.INFO, null, msg, args);
    }

    @Override
    public void warn(String msg, Object... args) {
        log(Level.WARNING, null, msg, args);
    }

    @Override
    public void warn(String msg, Throwable e) {
        log(Level.WARNING, e, msg);
    }

    @Override
    public void warn(Throwable e, String msg, Object... args) {
        log(Level.WARNING, e, msg, args);
    }

    @Override
    public void error(String msg, Object... args) {
        log(Level.SEVERE, null, msg, args);
    }

    @Override
    public void error(String msg, Throwable e) {
        log(Level.SEVERE, e, msg);
    }

    @Override
    public void error(Throwable e, String msg, Object... args) {
        log(Level.SEVERE, e, msg, args);
    }

    /**
     * This logger keeps nothing per session.
     */
    @Override
    public void releaseSession() {
    }

    private void log(Level level, Throwable e, String msg, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        MessageFormatter.FormattingTuple tuple = MessageFormatter.arrayFormat(msg, args);
        Throwable cause = e != null ? e : tuple.getThrowable();
        StackTraceElement caller = findCaller();
        if (caller == null) {
            logger.log(level, tuple.getMessage(), cause);
        } else {
            logger.logp(level, caller.getClassName(), caller.getMethodName(), tuple.getMessage(), cause);
        }
    }

    /**
     * The first frame outside this class, so the record names the class that logged, not this one.
     */
    private static StackTraceElement findCaller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!DefaultFineLogger.class.getName().equals(element.getClassName())) {
                return element;
            }
        }
        return null;
    }
}
