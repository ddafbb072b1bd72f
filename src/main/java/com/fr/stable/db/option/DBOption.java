package com.fr.stable.db.option;

import java.util.Map;
import java.util.Properties;

/**
 * Connection options of a database, kept under Hibernate's property names without the
 * "hibernate." prefix (for example "connection.url", "dialect", "default_schema").
 */
public class DBOption {

    private static final String HIBERNATE_PREFIX = "hibernate.";

    private final Properties rawProperties = new Properties();

    public DBOption(Properties rawProperties) {
        this.rawProperties.putAll(rawProperties);
    }

    /**
     * The options as Hibernate properties: each name with the "hibernate." prefix.
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        for (Map.Entry<Object, Object> entry : rawProperties.entrySet()) {
            properties.put(HIBERNATE_PREFIX + entry.getKey(), entry.getValue());
        }
        return properties;
    }

    public String getRawProperty(String name) {
        return rawProperties.getProperty(name);
    }

    public String getDialectClass() {
        return rawProperties.getProperty("dialect");
    }

    public String getUrl() {
        return rawProperties.getProperty("connection.url");
    }
}
