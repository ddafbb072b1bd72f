package com.fr.general.data.index;

/**
 * An index could not be built or read.
 */
public class IndexException extends Exception {

    private static final long serialVersionUID = 1L;

    public IndexException(String message, Throwable cause) {
        super(message, cause);
    }
}
