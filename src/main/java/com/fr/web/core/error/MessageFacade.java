package com.fr.web.core.error;

/**
 * An error as the error page shows it: its message and the code of its kind (empty when it has
 * none).
 */
public class MessageFacade {

    private final String message;
    private final String errorCode;

    public MessageFacade(String message, String errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
