package com.fr.stable.exception;

/**
 * A function cannot compute its result from the arguments it was given.
 */
public class FormulaException extends Exception {

    private static final long serialVersionUID = 1L;

    public FormulaException(String message) {
        super(message);
    }
}
