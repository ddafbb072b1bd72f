package com.fr.stable;

/**
 * A checked exception that carries an error code for the web client.
 */
public class FRException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public FRException(String message) {
        this(message, null, 0);
    }

    public FRException(String message, Throwable cause) {
        this(message, cause, 0);
    }

    public FRException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * The error code, 0 when none was given.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
