package com.fr.data.impl;

/**
 * Marks the data sets that read a file (by its path in the workspace, or by its address) rather
 * than a database connection.
 */
public interface DirectoryConnectionContainer {
}
