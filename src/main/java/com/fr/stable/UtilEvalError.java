package com.fr.stable;

/**
 * A failure while evaluating a formula or one of its functions.
 */
public class UtilEvalError extends Exception {

    private static final long serialVersionUID = 1L;

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(Throwable cause) {
        super(cause);
    }
}
