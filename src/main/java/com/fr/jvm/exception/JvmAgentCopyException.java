package com.fr.jvm.exception;

/**
 * Tells that a native agent library could not be copied out of the program's resources.
 */
public class JvmAgentCopyException extends RuntimeException {

    private JvmAgentCopyException(String message) {
        super(message);
    }

    public static JvmAgentCopyException newException() {
        return new JvmAgentCopyException("The native agent library could not be copied out of the program's resources.");
    }
}
