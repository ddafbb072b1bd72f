package com.fr.store.access;

/**
 * Hands a borrowed resource (a database session, a store connection...) to a callback.
 */
public interface ResourceHolder {

    /**
     * @return the resource, valid only while the callback runs
     */
    Object getResource();
}
