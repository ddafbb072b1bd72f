package com.fr.base.top.exception;

/**
 * A call to the market API that could not be made or answered.
 */
public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
