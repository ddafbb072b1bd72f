/*
 * When a session factory is built, adds the empty-string interceptor if the driver class name
 * contains "oracle", and also the CLOB length interceptor if the dialect name contains "9i".
 */
package com.fr.stable.db.extra.interceptor;

import com.fr.stable.db.extra.DBCreationHook;
import com.fr.stable.db.extra.interceptor.impl.ClobLengthFixForOracle9iInterceptor;
import com.fr.stable.db.extra.interceptor.impl.EmptyStringConvertInterceptor;
import com.fr.stable.db.option.DBCreationOption;
import org.hibernate.cfg.Configuration;

import java.util.Properties;

public class InterceptorCreationHook implements DBCreationHook {

    @Override
    public void onCreateSessionFactory(DBCreationOption option, Configuration config) {
        Properties props = config.getProperties();

        if (isOracle(props)) {
            option.addInterceptor(EmptyStringConvertInterceptor.INSTANCE);
            // The dialect is checked only inside the driver check, so a "9i" dialect with another
            // driver adds nothing.
            if (isOracle9i(props)) {
                option.addInterceptor(ClobLengthFixForOracle9iInterceptor.INSTANCE);
            }
        }
    }


    /**
     * Case-insensitive substring test on hibernate.connection.driver_class; a missing property
     * counts as false.
     */
    private static boolean isOracle(Properties props) {
        String driverClass = props.getProperty("hibernate.connection.driver_class");
        return driverClass != null && driverClass.toLowerCase().contains("oracle");
    }

    private static boolean isOracle9i(Properties props) {
        String dialect = props.getProperty("hibernate.dialect");
        return dialect != null && dialect.toLowerCase().contains("9i");
    }
}
