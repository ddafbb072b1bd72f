package com.fr.log;

import com.fr.general.log.MessageFormatter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger in use until one is registered: writes through java.util.logging (logger "com.fr"),
 * whose default console handler prints INFO and above, with stack traces, to System.err.
 * Debug maps to FINE.
 */
final class DefaultFineLogger extends AbstractFineLogger {

    static final DefaultFineLogger INSTANCE = new DefaultFineLogger();

    private final Logger logger = Logger.getLogger("com.fr");

    private DefaultFineLogger() {
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    @Override
    protected void log(LogLevel logLevel, Throwable e, String msg, Object... args) {
        Level level = toLevel(logLevel);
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

    private static Level toLevel(LogLevel level) {
        switch (level) {
            case DEBUG:
                return Level.FINE;
            case INFO:
                return Level.INFO;
            case WARN:
                return Level.WARNING;
            default:
                return Level.SEVERE;
        }
    }

    /**
     * The first frame outside the logger classes, so the record names the class that logged, not this one.
     */
    private static StackTraceElement findCaller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!DefaultFineLogger.class.getName().equals(element.getClassName())
                    && !AbstractFineLogger.class.getName().equals(element.getClassName())) {
                return element;
            }
        }
        return null;
    }
}
