/*
 * Singleton class lookup that first tries Class.forName and, on ClassNotFoundException, asks each
 * registered finder in the order added, keeping the first result. If nothing is found it throws
 * ClassNotFoundException with the requested name.
 */
package com.fr.invoke;

import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Utility class for accessing class.
 */
public class ClassFactory implements ClassFinder {
    private static final ClassFactory INSTANCE = new ClassFactory();
    /**
     * Copy-on-write list: a lookup iterates a snapshot, so addFinder or clear during a lookup does
     * not affect it.
     */
    private final List<ClassFinder> finders = new CopyOnWriteArrayList<>();

    private ClassFactory() {
    }

    public static ClassFactory getInstance() {
        return INSTANCE;
    }

    public void addFinder(ClassFinder finder) {
        // Null finders are ignored rather than stored.
        if(finder != null)
            finders.add(finder);
    }

    public void clear() {
        finders.clear();
    }

    @Override
    public Class<?> classForName(String cls) throws ClassNotFoundException {
        Class<?> result = null;
        try {
            result = Class.forName(cls);
        } catch (ClassNotFoundException e) {
            for (ClassFinder finder : finders) {
                try {
                    result = finder.classForName(cls);
                    // A finder that returns null without throwing still ends the search, and the
                    // null check below then throws.
                    break;
                } catch (ClassNotFoundException ex) {
                    FineLoggerFactory.getLogger().debug("Class {} not found by finder {}", cls, finder);
                }
            }
        }
        if(result == null) {
            throw new ClassNotFoundException(cls);
        }
        return result;
    }
}
