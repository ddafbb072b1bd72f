package com.fr.scheduler;

import com.fr.invoke.ClassFactory;
import org.quartz.spi.ClassLoadHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the classes that Quartz names (jobs, connection provider) through the program's class
 * factory, so that classes of plugins are found too; resources come from the program's loader.
 */
public class QuartzFineClassLoadHelper implements ClassLoadHelper {

    @Override
    public void initialize() {
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return ClassFactory.getInstance().classForName(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Class<? extends T> loadClass(String name, Class<T> clazz) throws ClassNotFoundException {
        return (Class<? extends T>) loadClass(name);
    }

    @Override
    public URL getResource(String name) {
        return getClassLoader().getResource(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return getClassLoader().getResourceAsStream(name);
    }

    @Override
    public ClassLoader getClassLoader() {
        return QuartzFineClassLoadHelper.class.getClassLoader();
    }
}
