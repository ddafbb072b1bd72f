/*
 * Walks an object graph reflectively from one root, following non-null array elements and fields,
 * and runs a ClassAction on each newly reached object together with its class. Two walks are
 * offered: one gathers the class loaders of every visited class, the other groups visited objects
 * by class name, limited to classNameSet when one is given. Each helper instance serves one walk
 * and holds its visited set, field cache and results, which the static entry point returns. Values
 * whose class name is a primitive, a boxed type, String or Class are not followed, nor is anything
 * the optional filter accepts.
 */
package com.fr.invoke;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * class helper
 */
public class ClassHelper {
    /**
     * Names whose values are never followed; this also covers the boxed values that Array.get
     * returns from primitive arrays.
     */
    private static final Set<String> PRIM_CLASSES = new HashSet<>();

    static {
        PRIM_CLASSES.add("boolean");
        PRIM_CLASSES.add("byte");
        PRIM_CLASSES.add("char");
        PRIM_CLASSES.add("short");
        PRIM_CLASSES.add("int");
        PRIM_CLASSES.add("long");
        PRIM_CLASSES.add("float");
        PRIM_CLASSES.add("double");
        PRIM_CLASSES.add("void");
        PRIM_CLASSES.add("java.lang.Boolean");
        PRIM_CLASSES.add("java.lang.Byte");
        PRIM_CLASSES.add("java.lang.Character");
        PRIM_CLASSES.add("java.lang.Short");
        PRIM_CLASSES.add("java.lang.Integer");
        PRIM_CLASSES.add("java.lang.Long");
        PRIM_CLASSES.add("java.lang.Float");
        PRIM_CLASSES.add("java.lang.Double");
        PRIM_CLASSES.add("java.lang.Void");
        PRIM_CLASSES.add("java.lang.String");
        PRIM_CLASSES.add("java.lang.Class");
    }


    private final Set<ClassLoader> classLoaders = new HashSet<>();
    /**
     * Result of searchObject: each class name mapped to its matching objects in visiting order.
     */
    private final Map<String, Collection<Object>> objectResult = new HashMap<>();
    /**
     * Field lists cached by runtime class name, so each class is scanned once per walk.
     */
    private final Map<String, Field[]> fieldsByClassName = new HashMap<>();
    /**
     * Visited objects bucketed by System.identityHashCode; within a bucket the HashSet decides
     * membership by equals.
     */
    private final Map<Integer, Set<Object>> visited = new HashMap<>();

    private final ClassAction classloaderAction = new ClassAction() {
        @Override
        public boolean doSomething(Class<?> clazz, Object o) {
            ClassLoader classLoader = clazz.getClassLoader();
            if (classLoader != null) {
                // Classes from the bootstrap loader report null and are left out.
                classLoaders.add(classLoader);
            }
            // Both actions return false, so the walk always continues below every object.
            return false;
        }
    };

    private final ClassAction objectClassAction = new ClassAction() {
        @Override
        public boolean doSomething(Class<?> clazz, Object o) {
            // A null classNameSet means every visited object is kept.
            if (classNameSet == null || classNameSet.contains(clazz.getName())) {
                putResult(clazz.getName(), o);
            }
            return false;
        }
    };


    private Set<String> classNameSet;

    private Filter<String> filter;

    private ClassHelper() {
    }

    private ClassHelper(Filter<String> filter) {
        this.filter = filter;
    }

    private ClassHelper(Filter<String> filter, Set<String> classNameSet) {
        this.filter = filter;
        this.classNameSet = classNameSet;
    }

    /**
     * Class loaders of all classes reached from object, skipping names the filter accepts; null if
     * the walk throws.
     */
    @Nullable
    public static Set<ClassLoader> getClassLoadersByFilter(Object object, Filter<String> filter) {
        return getClassLoaders0(object, filter);
    }

    @Nullable
    public static Set<ClassLoader> getClassLoaders(Object object) {
        return getClassLoaders0(object, null);
    }

    @Nullable
    private static Set<ClassLoader> getClassLoaders0(Object object, Filter<String> filter) {
        // Any Throwable, including a stack overflow from a very deep graph, is logged and becomes
        // a null result.
        try {
            ClassHelper classHelper = new ClassHelper(filter);
            classHelper.collectClassInfo(object, classHelper.classloaderAction, true);
            return classHelper.classLoaders;
        } catch (Throwable t) {
            FineLoggerFactory.getLogger().warn(t.getMessage(), t);
        }
        return null;
    }


    public static Map<String, Collection<Object>> searchObject(Object objects, Set<String> classNameSet) {
        return searchObject0(objects, classNameSet, null);
    }

    public static Map<String, Collection<Object>> searchObject(Object objects, Set<String> classNameSet, Filter<String> filter) {
        return searchObject0(objects, classNameSet, filter);
    }

    @Nullable
    private static Map<String, Collection<Object>> searchObject0(Object objects, Set<String> classNameSet, Filter<String> filter) {
        try {
            ClassHelper classHelper = new ClassHelper(filter, classNameSet);
            classHelper.collectClassInfo(objects, classHelper.objectClassAction, true);
            return classHelper.objectResult;
        } catch (Throwable t) {
            FineLoggerFactory.getLogger().warn(t.getMessage(), t);
        }
        return null;
    }


    private void collectClassInfo(Object o, ClassAction classAction, boolean isRoot) {
        if (o == null) {
            return;
        }
        Class<?> clazz = o.getClass();
        // The root gets its action only here; every other object gets its action from its parent
        // just before being recursed into. The root itself is not recorded in visited.
        if (isRoot) {
            if (classAction.doSomething(clazz, o)) {
                return;
            }
        }

        Field[] fields;
        String name = clazz.getName();
        if (fieldsByClassName.containsKey(name)) {
            fields = fieldsByClassName.get(name);
        } else {
            // A Class root is walked through the static fields of the class it stands for.
            fields = fields(o instanceof Class ? (Class<?>) o : clazz, o);
            fieldsByClassName.put(name, fields);
        }

        // Array classes declare no fields, so after the elements are handled the empty field list
        // below ends the call.
        if (clazz.isArray()) {
            int length = Array.getLength(o);
            for (int i = 0; i < length; i++) {
                Object arrayElement = Array.get(o, i);
                if (arrayElement == null) {
                    continue;
                }

                Class<?> arrayClass = arrayElement.getClass();
                // A filtered element is skipped, as a filtered field is.
                if (filter(arrayClass.getName())) {
                    continue;
                }

                // Only the first visit of an object returns true, which stops cycles and repeated
                // subgraphs.
                boolean add = addData(System.identityHashCode(arrayElement), arrayElement);
                if (add) {
                    if (classAction.doSomething(arrayClass, arrayElement)) {
                        continue;
                    }
                    collectClassInfo(arrayElement, classAction, false);
                }
            }
        }

        if (fields.length == 0) {
            return;
        }

        for (Field f : fields) {
            // Fields that cannot be made accessible, such as those in modules closed to
            // reflection, are skipped.
            if (!f.isAccessible()) {
                try {
                    f.setAccessible(true);
                } catch (Exception fe) {
                  continue;
                }
            }

            Object fieldObj = null;
            try {
                fieldObj = f.get(o);
                if (fieldObj == null) {
                    continue;
                }

                Class<?> fieldClassType = fieldObj.getClass();
                // Both the value's class name and the field's name go through the filter, and a
                // match on either skips the field.
                if (filter(fieldClassType.getName()) || filter(f.getName())) {
                    continue;
                }

                if (fieldObj instanceof Proxy) {
                    // follow the proxy to its invocation handler
                    fieldObj = Reflect.on((Proxy) fieldObj).field("h").get();
                }

                // From here the action and the recursion see the handler object, while
                // fieldClassType still names the proxy class.
                int identityHashCode = System.identityHashCode(fieldObj);
                boolean add = addData(identityHashCode, fieldObj);
                if (add) {
                    if (classAction.doSomething(fieldClassType, fieldObj)) {
                        continue;
                    }

                    collectClassInfo(fieldObj, classAction, false);
                }
            } catch (Throwable e) {
                // A failure on one field is logged at debug level and the walk moves on to the
                // next field.
                FineLoggerFactory.getLogger().debug(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns true only when o was not yet recorded, and records it in the same step.
     */
    private boolean addData(Integer hashCode, Object o) {
        boolean add = true;
        Set<Object> objects = visited.get(hashCode);
        if (objects == null) {
            objects = new HashSet<>();
            objects.add(o);
            visited.put(hashCode, objects);
        } else {
            add = objects.add(o);
        }

        return add;
    }

    private boolean filter(String filterString) {
        // A filter that accepts a name means that name is skipped.
        return PRIM_CLASSES.contains(filterString) || (filter != null && filter.accept(filterString));
    }


    private void putResult(String forKey, Object o) {
        if (objectResult.containsKey(forKey)) {
            // Lists are LinkedLists created on the first use of each key.
            objectResult.get(forKey).add(o);
        } else {
            List<Object> list = new LinkedList<>();
            list.add(o);
            objectResult.put(forKey, list);
        }
    }

    /**
     * Collects declared fields of classType and every superclass up to Object, so for a Class root
     * this means the static fields of its whole hierarchy.
     */
    private Field[] fields(Class<?> classType, Object o) {
        Class<?> clazz = classType;
        Set<Field> fieldSet = new HashSet<>();
        do {
            for (Field f : clazz.getDeclaredFields()) {
                // classType equals o only when o is a Class object walked as itself. Normally only
                // instance fields are kept; when walking a Class object, only its static fields
                // are kept.
                if ((classType != o) ^ Modifier.isStatic(f.getModifiers())) {
                    fieldSet.add(f);
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null);

        return fieldSet.toArray(new Field[0]);
    }


}
