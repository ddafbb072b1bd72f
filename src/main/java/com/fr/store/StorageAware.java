package com.fr.store;

/**
 * Told the store it works on.
 */
public interface StorageAware {

    void setStorage(Store store);
}
