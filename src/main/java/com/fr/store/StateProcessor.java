package com.fr.store;

/**
 * Takes the expired states out of a store.
 */
public interface StateProcessor {

    void removeExpireState();
}
