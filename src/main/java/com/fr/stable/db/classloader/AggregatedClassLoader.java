package com.fr.stable.db.classloader;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Finds classes and resources through a changing set of class loaders, asked in the order they
 * were added, after the bootstrap loader.
 */
public class AggregatedClassLoader extends ClassLoader {

    private final Set<ClassLoader> classLoaders = new CopyOnWriteArraySet<ClassLoader>();

    /**
     * Null entries (the bootstrap loader) are left out.
     */
    public AggregatedClassLoader(Set<ClassLoader> classLoaders) {
        super(null);
        if (classLoaders != null) {
            for (ClassLoader loader : classLoaders) {
                addClassLoader(loader);
            }
        }
    }

    public void addClassLoader(ClassLoader classLoader) {
        if (classLoader != null && classLoader != this) {
            classLoaders.add(classLoader);
        }
    }

    public void removeClassLoader(ClassLoader classLoader) {
        classLoaders.remove(classLoader);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (ClassLoader loader : classLoaders) {
            try {
                return Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError ignore) {
                // tried by the next loader
            }
        }
        throw new ClassNotFoundException(name);
    }

    @Override
    protected URL findResource(String name) {
        for (ClassLoader loader : classLoaders) {
            URL url = loader.getResource(name);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        Set<URL> urls = new LinkedHashSet<URL>();
        for (ClassLoader loader : classLoaders) {
            urls.addAll(Collections.list(loader.getResources(name)));
        }
        return Collections.enumeration(urls);
    }
}
