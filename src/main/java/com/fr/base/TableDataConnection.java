package com.fr.base;

/**
 * Marks a data set that reads a database connection.
 */
public interface TableDataConnection {
}
