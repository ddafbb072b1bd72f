package com.fr.config.submit;

import com.fr.config.entity.Entity;
import com.fr.config.submit.hanlder.EntitySubmitHandler;
import com.fr.config.submit.hanlder.SubmitHandler;

/**
 * Picks the handler that writes settings in the SQL of the database behind a JDBC driver.
 */
public final class EntityHandlers {

    private static final SubmitHandler<Entity> H2 = new EntitySubmitHandler(true);
    private static final SubmitHandler<Entity> DEFAULT = new EntitySubmitHandler(false);

    private EntityHandlers() {
    }

    /**
     * @param driverName the driver name from the connection's metadata; may be null
     */
    public static SubmitHandler<Entity> getHandler(String driverName) {
        return isH2(driverName) ? H2 : DEFAULT;
    }

    static boolean isH2(String driverName) {
        return driverName != null && driverName.toUpperCase().contains("H2");
    }
}
