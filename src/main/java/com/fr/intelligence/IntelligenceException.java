package com.fr.intelligence;

/**
 * A checked error that carries an error code for the client.
 */
public abstract class IntelligenceException extends Exception {

    /**
     * The code the client shows for this kind of error.
     */
    public abstract String errorCode();
}
