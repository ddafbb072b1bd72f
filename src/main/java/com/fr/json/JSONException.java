package com.fr.json;

/**
 * Thrown when JSON text cannot be parsed or a value is missing or of another type. Unchecked.
 */
public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 7212489213431580722L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
