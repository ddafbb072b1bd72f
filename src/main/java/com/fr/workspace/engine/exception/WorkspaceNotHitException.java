package com.fr.workspace.engine.exception;

/**
 * The server has no implementation of the called service.
 */
public class WorkspaceNotHitException extends RuntimeException {

    private static final long serialVersionUID = 8318513620377516186L;

    public WorkspaceNotHitException(String message) {
        super(message);
    }
}
