package com.fr.io.context.info;

/**
 * A repository refuses to be made or used because the rights for it are missing.
 */
public class PermissionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PermissionException(String message) {
        super(message);
    }
}
