package com.fr.store;

/**
 * Simple locks of the state service: a key taken by the first caller until it is deleted.
 */
public interface Lock {

    /**
     * Sets the key only if it is not set.
     *
     * @return true when this call set it
     */
    boolean setIfNotExist(String namespace, String key, Object value);

    /**
     * Deletes the key, so it can be set again.
     *
     * @return true when the delete was done
     */
    boolean deleteLock(String namespace, String key);
}
