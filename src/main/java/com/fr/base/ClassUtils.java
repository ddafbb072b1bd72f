package com.fr.base;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers on classes.
 */
public class ClassUtils {

    private ClassUtils() {
    }

    /**
     * Every interface the class implements, through its superclasses and superinterfaces; the
     * class itself when it is an interface.
     */
    public static Set<Class<?>> getInterfaces(Class<?> clazz) {
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        collect(clazz, interfaces);
        return interfaces;
    }

    private static void collect(Class<?> clazz, Set<Class<?>> interfaces) {
        if (clazz == null) {
            return;
        }
        if (clazz.isInterface() && !interfaces.add(clazz)) {
            return;
        }
        for (Class<?> type : clazz.getInterfaces()) {
            collect(type, interfaces);
        }
        collect(clazz.getSuperclass(), interfaces);
    }
}
