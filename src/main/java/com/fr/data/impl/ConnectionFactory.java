package com.fr.data.impl;

/**
 * Makes database connections.
 */
public class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static Connection createDatabase(String driver, String url, String user, String password) {
        return new JDBCDatabaseConnection(driver, url, user, password);
    }

    /**
     * @return a new connection of the class an XML {@code class} attribute names (the names of
     *         older versions included), or null when it is not one of these
     */
    public static Connection readDatabaseFromXML(String className) {
        if (className.endsWith(".JDBCDatabaseConnection") || className.endsWith(".JDBCDatabase")) {
            return new JDBCDatabaseConnection();
        }
        if (className.endsWith(".NameDatabaseConnection") || className.endsWith(".NameDatabase")) {
            return new NameDatabaseConnection();
        }
        return null;
    }
}
