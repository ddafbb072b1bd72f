package com.fr.intelli.metrics;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Whether measured calls also measure the SQL they ran and the memory they hold. Both are off by
 * default, since they cost time on every measured call.
 */
public class SupervisoryConfig extends DefaultConfiguration {

    private static volatile SupervisoryConfig instance;

    @Identifier("enableMeasureSql")
    private Conf<Boolean> enableMeasureSql = Holders.simple(false);

    @Identifier("enableMeasureMemory")
    private Conf<Boolean> enableMeasureMemory = Holders.simple(false);

    public static SupervisoryConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(SupervisoryConfig.class);
        }
        return instance;
    }

    public boolean isEnableMeasureSql() {
        return enableMeasureSql.get();
    }

    public boolean isEnableMeasureMemory() {
        return enableMeasureMemory.get();
    }
}
