package com.fr.stable.print;

/**
 * The print options of a session.
 */
public interface PrintContextProvider {
}
