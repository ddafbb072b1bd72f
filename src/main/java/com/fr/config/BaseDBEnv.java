package com.fr.config;

import com.fr.stable.db.DBContext;

/**
 * Holds the configuration database of the program once it has started.
 */
public class BaseDBEnv {

    private static volatile DBContext dbContext;

    private BaseDBEnv() {
    }

    /**
     * Null until the database has been initialized, and again after it stops.
     */
    public static DBContext getDBContext() {
        return dbContext;
    }

    public static void setDBContext(DBContext context) {
        dbContext = context;
    }
}
