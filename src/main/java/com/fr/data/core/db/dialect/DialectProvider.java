package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * Chooses the dialect of a database, by its connection, its driver or a name.
 */
public interface DialectProvider {

    Dialect getDialectByClass(Class<? extends Dialect> clazz);

    Dialect getDefaultDialect();

    Dialect generateDialect(Connection connection);

    Dialect generateDialect(Connection connection, String driver);

    /**
     * @param name a dialect class name, or a database product name
     */
    Dialect getDialectByName(String name);

    /**
     * @return the dialect of the databases the driver class serves, or null when it is not known
     */
    Dialect try2GenerateDialectByDriver(String driver);
}
