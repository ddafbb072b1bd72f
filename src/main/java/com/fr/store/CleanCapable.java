package com.fr.store;

/**
 * An object that holds registrations or resources outside itself and gives them back when it is
 * cleaned.
 */
public interface CleanCapable {

    /**
     * Releases what this object registered or holds; it is not used afterwards.
     */
    void clean();
}
