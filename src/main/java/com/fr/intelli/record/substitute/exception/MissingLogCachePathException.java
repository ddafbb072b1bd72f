package com.fr.intelli.record.substitute.exception;

/**
 * Tells that no folder is set for the log cache.
 */
public class MissingLogCachePathException extends RuntimeException {

    public MissingLogCachePathException() {
        super("No folder is set for the log cache.");
    }
}
