package com.fr.io.base.exception;

import com.fr.workspace.resource.ResourceIOException;

/**
 * A repository on a server cannot be reached, or the server failed a request.
 */
public class ConnectionException extends ResourceIOException {

    private static final long serialVersionUID = 1L;

    public ConnectionException() {
        super("[Resource] Connection failed!");
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
