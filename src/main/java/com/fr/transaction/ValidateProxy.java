package com.fr.transaction;

/**
 * Gives the validate manager of the program.
 */
public final class ValidateProxy {

    private static final ValidateProxy INSTANCE = new ValidateProxy();

    private final ValidateManager validateManager = new ValidateManager();

    private ValidateProxy() {
    }

    public static ValidateProxy getInstance() {
        return INSTANCE;
    }

    public ValidateManager getValidateManager() {
        return validateManager;
    }
}
