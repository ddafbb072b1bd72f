package com.fr.cache.exception;

/**
 * An attachment could not be read or written.
 */
public class AttachmentException extends RuntimeException {

    public AttachmentException(String message, Throwable cause) {
        super(message, cause);
    }
}
