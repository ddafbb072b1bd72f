package com.fr.io.sync.exception;

/**
 * A resource could not be synced with the other nodes.
 */
public class ResourceSyncException extends RuntimeException {

    public ResourceSyncException(String message) {
        super(message);
    }
}
