package com.fr.stable.bridge;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A registry that lets lower layers reach objects supplied by higher ones. Objects, or classes to
 * be instantiated on demand, are registered under a mark (usually an interface name or an XML
 * tag), and are looked up by mark and type.
 */
public class StableFactory {

    private static final Map<String, List<Object>> MARKED = new ConcurrentHashMap<String, List<Object>>();

    /**
     * Classes of the core's own XML objects by tag, loaded by name on first use since they sit in
     * higher layers.
     */
    private static final Map<String, String> CORE_XML_CLASSES = new HashMap<String, String>();

    static {
        CORE_XML_CLASSES.put("Formula", "com.fr.base.Formula");
        CORE_XML_CLASSES.put("Parameter", "com.fr.base.Parameter");
    }

    private StableFactory() {
    }

    /**
     * Registers an object, or a Class to be instantiated on lookup, under the mark. Several may be
     * registered under one mark; single lookups prefer the latest.
     */
    public static void registerMarkedObject(String mark, Object object) {
        if (mark == null || object == null) {
            return;
        }
        List<Object> list = MARKED.get(mark);
        if (list == null) {
            MARKED.putIfAbsent(mark, new CopyOnWriteArrayList<Object>());
            list = MARKED.get(mark);
        }
        list.add(object);
    }

    /**
     * The latest object registered under the mark that is an instance of the type, or null.
     * Registered classes are not instantiated here.
     */
    public static <T> T getMarkedObject(String mark, Class<T> type) {
        List<Object> list = mark == null ? null : MARKED.get(mark);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Object object = list.get(i);
                if (type.isInstance(object)) {
                    return type.cast(object);
                }
            }
        }
        return null;
    }

    /**
     * Like getMarkedObject, but a Class registered under the mark that fits the type is
     * instantiated (a new object on each call). A class that cannot be instantiated is logged and
     * skipped.
     */
    public static <T> T getMarkedInstanceObjectFromClass(String mark, Class<T> type) {
        List<Object> list = mark == null ? null : MARKED.get(mark);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                T object = toInstance(list.get(i), type);
                if (object != null) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * All objects registered under the mark that fit the type, oldest first, with registered
     * classes instantiated. Never null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getMarkedObjectsFromCollection(String mark, Class<T> type) {
        List<T> result = new ArrayList<T>();
        List<Object> list = mark == null ? null : MARKED.get(mark);
        if (list != null) {
            for (Object item : list) {
                T object = toInstance(item, type);
                if (object != null) {
                    result.add(object);
                }
            }
        }
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }

    /**
     * A new XMLable for the XML tag, from the class registered under the tag; else, for a tag of
     * the core's own objects (Formula, Parameter), from the core class; else null.
     */
    public static XMLable createXmlObject(String tag) {
        XMLable object = getMarkedInstanceObjectFromClass(tag, XMLable.class);
        String coreClass = CORE_XML_CLASSES.get(tag);
        if (object == null && coreClass != null) {
            try {
                object = toInstance(Class.forName(coreClass), XMLable.class);
            } catch (ClassNotFoundException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return object;
    }

    /**
     * What the installed plugins add to the core, or null when there is no plugin agent.
     */
    public static ExtraClassManagerProvider getExtraClassManager() {
        return PluginModule.getAgent(PluginModule.ExtraCore);
    }

    private static <T> T toInstance(Object item, Class<T> type) {
        if (type.isInstance(item)) {
            return type.cast(item);
        }
        if (item instanceof Class && type.isAssignableFrom((Class<?>) item)) {
            try {
                return type.cast(((Class<?>) item).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return null;
    }
}
