package com.fr.config.holder.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the maps and collections that container holders answer, and finds their stored items.
 */
final class Containers {

    private Containers() {
    }

    /**
     * @return an empty map of the named class, else of the template's class, else a LinkedHashMap
     */
    @SuppressWarnings("unchecked")
    static Map<Object, Object> newMap(String className, Object template) {
        Object made = make(className, template, Map.class);
        return made == null ? new LinkedHashMap<Object, Object>() : (Map<Object, Object>) made;
    }

    /**
     * @return an empty collection of the named class, else of the template's class, else an
     *         ArrayList
     */
    @SuppressWarnings("unchecked")
    static Collection<Object> newCollection(String className, Object template) {
        Object made = make(className, template, Collection.class);
        return made == null ? new ArrayList<Object>() : (Collection<Object>) made;
    }

    /**
     * @return the ids of the items right below the prefix (ending with a dot): one more part,
     *         without dots
     */
    static List<String> directChildren(Collection<String> ids, String prefix) {
        List<String> children = new ArrayList<String>();
        for (String id : ids) {
            if (id.startsWith(prefix) && id.indexOf('.', prefix.length()) < 0) {
                children.add(id);
            }
        }
        return children;
    }

    private static Object make(String className, Object template, Class<?> kind) {
        if (className != null) {
            try {
                Object made = ObjectIO.tryNewInstance(Class.forName(className));
                if (kind.isInstance(made)) {
                    return made;
                }
            } catch (ClassNotFoundException | LinkageError ignore) {
                // falls back to the template's class
            }
        }
        if (template != null) {
            Object made = ObjectIO.tryNewInstance(template.getClass());
            if (kind.isInstance(made)) {
                return made;
            }
        }
        return null;
    }
}
