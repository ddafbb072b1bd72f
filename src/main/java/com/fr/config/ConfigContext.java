package com.fr.config;

import com.fr.config.holder.impl.ObjectIO;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the one instance of each configuration class, its holders bound to the stored settings.
 */
public final class ConfigContext {

    private static final Map<Class<?>, Configuration> INSTANCES = new HashMap<Class<?>, Configuration>();

    private ConfigContext() {
    }

    /**
     * Makes the instance on the first call (with the class's no-argument constructor) and then
     * calls its {@link DefaultConfiguration#initialize()}; later calls return the same instance.
     */
    public static <T extends Configuration> T getConfigInstance(Class<T> clazz) {
        T config;
        synchronized (INSTANCES) {
            Configuration existing = INSTANCES.get(clazz);
            if (existing != null) {
                return clazz.cast(existing);
            }
            config = create(clazz);
            ObjectIO.bindHolders(config, config.getNameSpace());
            INSTANCES.put(clazz, config);
        }
        // Outside the lock: initializing may run a transaction, which may need other instances.
        if (config instanceof DefaultConfiguration) {
            ((DefaultConfiguration) config).initialize();
        }
        return config;
    }

    private static <T> T create(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make configuration " + clazz.getName() + ": " + e.getMessage(), e);
        }
    }
}
