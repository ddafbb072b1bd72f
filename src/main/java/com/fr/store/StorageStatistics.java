package com.fr.store;

/**
 * Counts what a store holds.
 */
public interface StorageStatistics {

    /**
     * @return the number of entries of the table
     */
    long getCount(String tableName);
}
