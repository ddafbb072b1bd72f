package com.fr.workspace.engine.exception;

/**
 * The server answered a sign-in with an error code.
 */
public class WorkspaceCheckException extends RuntimeException {

    private static final long serialVersionUID = 4087216823462712093L;

    private final String code;

    public WorkspaceCheckException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
