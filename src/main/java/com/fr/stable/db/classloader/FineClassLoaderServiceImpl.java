package com.fr.stable.db.classloader;

import org.hibernate.boot.registry.classloading.internal.ClassLoaderServiceImpl;

/**
 * Hibernate's class loading service over the loaders of the entity classes (plugins included).
 */
public class FineClassLoaderServiceImpl extends ClassLoaderServiceImpl {

    public FineClassLoaderServiceImpl(AggregatedClassLoader classLoader) {
        super(classLoader);
    }
}
