package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * A database that data sets query: how to open a JDBC connection to it, and the charsets its text
 * is read in. Connections are compared by value, as they are keys of metadata caches.
 */
public interface Connection extends XMLable {

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * @return the JDBC driver class name
     */
    String getDriver();

    /**
     * @return the number of rows to fetch at a time, 0 or less for the driver's
     */
    int getFetchSize();

    /**
     * @return the charset that the database's text is stored in, or null
     */
    String getOriginalCharsetName();

    /**
     * @return the charset to read the database's text in, or null
     */
    String getNewCharsetName();

    /**
     * @return a text telling this database from others (driver, URL and user)
     */
    String feature();
}
