package com.fr.workspace.engine.exception;

/**
 * The server did not let the user in.
 */
public class WorkspaceAuthException extends Exception {

    private static final long serialVersionUID = -3592829474331582711L;

    public WorkspaceAuthException() {
        super("Wrong user name or password.");
    }
}
