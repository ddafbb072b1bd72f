package com.fr.rpc;

/**
 * What a remote call gave back: its value, or the exception it ended with.
 */
public interface Result {

    /**
     * The value the call returned; null when it failed.
     */
    Object get();

    /**
     * The exception the call ended with, or null.
     */
    Throwable getException();
}
