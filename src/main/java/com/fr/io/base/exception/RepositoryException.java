package com.fr.io.base.exception;

/**
 * A repository cannot be installed, offered, switched to, attached or discarded.
 */
public class RepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }
}
