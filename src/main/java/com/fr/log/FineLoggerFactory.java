package com.fr.log;

/**
 * Holds the logger the product logs through. Until one is registered, and after reset, a default
 * logger writes through java.util.logging.
 */
public final class FineLoggerFactory {

    private static volatile FineLogger logger = DefaultFineLogger.INSTANCE;

    private FineLoggerFactory() {
    }

    public static FineLogger getLogger() {
        return logger;
    }

    /**
     * Makes the given logger the current one; null restores the default.
     */
    public static void registerLogger(FineLogger fineLogger) {
        logger = fineLogger == null ? DefaultFineLogger.INSTANCE : fineLogger;
    }

    /**
     * Restores the default logger.
     */
    public static void reset() {
        logger = DefaultFineLogger.INSTANCE;
    }
}
