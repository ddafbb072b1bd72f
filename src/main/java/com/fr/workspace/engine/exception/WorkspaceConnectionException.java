package com.fr.workspace.engine.exception;

/**
 * The server could not be reached or did not answer as a server of workspaces.
 */
public class WorkspaceConnectionException extends RuntimeException {

    private static final long serialVersionUID = -1165443019716617302L;

    public WorkspaceConnectionException(String message) {
        super(message);
    }

    public WorkspaceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
