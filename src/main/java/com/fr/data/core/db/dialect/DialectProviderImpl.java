package com.fr.data.core.db.dialect;

import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dialects of the databases run here: PostgreSQL, MySQL/MariaDB, and the generic one for the
 * others (H2 among them). {@link DialectFactory} loads this class by name and calls the static
 * {@link #getInstance()}.
 */
public class DialectProviderImpl implements DialectProvider {

    private static final DialectProviderImpl INSTANCE = new DialectProviderImpl();

    private final Map<Class<? extends Dialect>, Dialect> dialects = new ConcurrentHashMap<Class<? extends Dialect>, Dialect>();

    private DialectProviderImpl() {
    }

    public static DialectProviderImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Dialect getDialectByClass(Class<? extends Dialect> clazz) {
        return dialects.computeIfAbsent(clazz, c -> {
            try {
                return c.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot make the dialect " + c.getName(), e);
            }
        });
    }

    @Override
    public Dialect getDefaultDialect() {
        return getDialectByClass(GenericDialect.class);
    }

    /**
     * The dialect of the database's product name; the default one when it cannot be read.
     */
    @Override
    public Dialect generateDialect(Connection connection) {
        if (connection != null) {
            try {
                return getDialectByName(connection.getMetaData().getDatabaseProductName());
            } catch (SQLException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return getDefaultDialect();
    }

    @Override
    public Dialect generateDialect(Connection connection, String driver) {
        Dialect dialect = try2GenerateDialectByDriver(driver);
        return dialect == null ? generateDialect(connection) : dialect;
    }

    @Override
    public Dialect getDialectByName(String name) {
        if (name == null) {
            return getDefaultDialect();
        }
        try {
            Class<?> clazz = Class.forName(name);
            if (Dialect.class.isAssignableFrom(clazz)) {
                return getDialectByClass(clazz.asSubclass(Dialect.class));
            }
        } catch (ClassNotFoundException | LinkageError ignore) {
            // a product name
        }
        String product = name.toLowerCase(Locale.ROOT);
        if (product.contains("postgresql")) {
            return getDialectByClass(PostgreSQLDialect.class);
        }
        if (product.contains("mysql") || product.contains("mariadb")) {
            return getDialectByClass(MySQLDialect.class);
        }
        return getDefaultDialect();
    }

    @Override
    public Dialect try2GenerateDialectByDriver(String driver) {
        if (driver == null) {
            return null;
        }
        String name = driver.toLowerCase(Locale.ROOT);
        if (name.contains("postgresql")) {
            return getDialectByClass(PostgreSQLDialect.class);
        }
        if (name.contains("mysql") || name.contains("mariadb")) {
            return getDialectByClass(MySQLDialect.class);
        }
        if (name.contains("h2")) {
            return getDefaultDialect();
        }
        return null;
    }
}
