package com.fr.jvm.exception;

/**
 * Tells that the system property naming a native agent library gives no existing file.
 */
public class JvmAgentPropsException extends RuntimeException {

    private JvmAgentPropsException(String message) {
        super(message);
    }

    public static JvmAgentPropsException newException(String key) {
        return new JvmAgentPropsException("The system property " + key + " names no native agent library file.");
    }
}
