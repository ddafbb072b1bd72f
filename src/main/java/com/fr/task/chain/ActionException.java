package com.fr.task.chain;

/**
 * The failure of one action of a chain.
 */
public class ActionException extends Exception {

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
