package com.fr.config.submit;

import com.fr.config.entity.ClassHelper;
import com.fr.config.submit.hanlder.ClassHelperSubmitHandler;
import com.fr.config.submit.hanlder.SubmitHandler;

/**
 * Picks the handler that writes class records in the SQL of the database behind a JDBC driver.
 */
public final class ClassHelperHandlers {

    private static final SubmitHandler<ClassHelper> H2 = new ClassHelperSubmitHandler(true);
    private static final SubmitHandler<ClassHelper> DEFAULT = new ClassHelperSubmitHandler(false);

    private ClassHelperHandlers() {
    }

    /**
     * @param driverName the driver name from the connection's metadata; may be null
     */
    public static SubmitHandler<ClassHelper> getHandler(String driverName) {
        return EntityHandlers.isH2(driverName) ? H2 : DEFAULT;
    }
}
