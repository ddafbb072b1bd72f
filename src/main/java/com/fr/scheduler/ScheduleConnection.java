package com.fr.scheduler;

import com.zaxxer.hikari.HikariDataSource;
import org.quartz.utils.ConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The job store's connections: a pool over the configuration database's connection settings.
 * Quartz makes it by name and sets its settings by name before {@link #initialize()}.
 */
public class ScheduleConnection implements ConnectionProvider {

    private String driver;
    private String url;
    private String user;
    private String password;
    private int maxConnections;
    private long maxWait;
    private boolean validateOnCheckout;
    private String validationQuery;

    private HikariDataSource dataSource;

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    /**
     * How long, in milliseconds, a caller waits for a free connection; 0 or less, the pool's own.
     */
    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public void setValidateOnCheckout(boolean validateOnCheckout) {
        this.validateOnCheckout = validateOnCheckout;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }

    @Override
    public void initialize() throws SQLException {
        if (url == null) {
            throw new SQLException("The scheduler's database URL is not set");
        }
        HikariDataSource ds = new HikariDataSource();
        ds.setPoolName("FineScheduler");
        ds.setDriverClassName(driver);
        ds.setJdbcUrl(url);
        ds.setUsername(user);
        ds.setPassword(password);
        if (maxConnections > 0) {
            ds.setMaximumPoolSize(maxConnections);
        }
        if (maxWait > 0) {
            ds.setConnectionTimeout(maxWait);
        }
        // Without a query of its own the pool checks connections with the driver's isValid.
        if (validateOnCheckout && validationQuery != null && !validationQuery.isEmpty()) {
            ds.setConnectionTestQuery(validationQuery);
        }
        dataSource = ds;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public void shutdown() throws SQLException {
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
