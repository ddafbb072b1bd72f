package com.fr.regist;

import com.fr.license.exception.RegistEditionException;

/**
 * A function the licence may or may not grant.
 */
public interface FunctionPoint {

    /**
     * The number the licence lists the function under.
     */
    int getMarker();

    /**
     * Locale key of the function's display name.
     */
    String getLocaleKey();

    /**
     * Whether the current licence grants the function.
     */
    boolean isSupport();

    /**
     * Throws when the current licence does not grant the function.
     */
    void checkSupport() throws RegistEditionException;
}
