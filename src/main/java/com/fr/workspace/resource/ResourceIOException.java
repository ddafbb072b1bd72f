package com.fr.workspace.resource;

/**
 * A failure while reading or writing a resource of the workspace. Unchecked, so the file
 * services can raise it from any call.
 */
public class ResourceIOException extends RuntimeException {

    private static final long serialVersionUID = 4207466384530432466L;

    public ResourceIOException(String message) {
        super(message);
    }

    public ResourceIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceIOException(Throwable cause) {
        super(cause);
    }
}
