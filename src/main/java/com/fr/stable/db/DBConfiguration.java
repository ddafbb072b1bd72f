package com.fr.stable.db;

import java.util.Properties;

/**
 * The entity classes and connection properties of a database.
 */
public interface DBConfiguration {

    void addEntityClass(Class clazz);

    void removeEntityClass(Class clazz);

    Properties getDBProperties();
}
