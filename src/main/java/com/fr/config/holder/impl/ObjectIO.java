package com.fr.config.holder.impl;

import com.fr.config.ConfigStore;
import com.fr.config.Identifier;
import com.fr.config.constant.Constant;
import com.fr.config.holder.Conf;
import com.fr.config.utils.UniqueKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores objects kept in configurations, under a path.
 * <p>
 * The object's class is stored in the class-name table at the path. An object with holder fields
 * ({@link Conf}, as in {@link UniqueKey} subclasses) is stored through them: each holder at
 * "path.identifier", bound there, so that the object read back reads and writes its settings in
 * place. An object without holder fields is stored by its fields of simple types (strings,
 * numbers, booleans, enums) at "path.fieldName".
 */
public final class ObjectIO {

    private static final Map<Class<?>, List<HolderField>> HOLDERS = new ConcurrentHashMap<Class<?>, List<HolderField>>();
    private static final Map<Class<?>, List<Field>> PLAIN = new ConcurrentHashMap<Class<?>, List<Field>>();

    private ObjectIO() {
    }

    /**
     * Binds each holder field of the object to "path.identifier".
     */
    public static void bindHolders(Object object, String path) {
        for (HolderField holder : holders(object.getClass())) {
            Conf<?> conf = holder.get(object);
            if (conf != null) {
                conf.bind(path + "." + holder.id);
            }
        }
    }

    /**
     * Gives each holder field of a shallow copy its own copy of the holder, holding the current
     * value in memory.
     */
    public static void cloneHolders(Object copy) throws CloneNotSupportedException {
        for (HolderField holder : holders(copy.getClass())) {
            Conf<?> conf = holder.get(copy);
            if (conf != null) {
                holder.set(copy, (Conf<?>) conf.clone());
            }
        }
    }

    /**
     * Unbinds the object's holders, so that it keeps its current values in memory.
     */
    public static void detach(Object object) {
        if (object == null) {
            return;
        }
        for (HolderField holder : holders(object.getClass())) {
            Conf<?> conf = holder.get(object);
            if (conf != null) {
                conf.bind(null);
            }
        }
    }

    /**
     * @return a copy that does not share holders with the object (the object itself when it is
     *         not a {@link UniqueKey})
     */
    public static Object copy(Object object) {
        if (object instanceof UniqueKey) {
            try {
                return ((UniqueKey) object).clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    /**
     * @return the object stored at the path, or null when none (or null) is stored
     */
    public static Object read(String path) {
        String className = ConfigStore.getClassName(path);
        if (className == null || Constant.NULL_VALUE.equals(className)) {
            return null;
        }
        Object object = newInstance(loadClass(className));
        if (!holders(object.getClass()).isEmpty()) {
            bindHolders(object, path);
            return object;
        }
        for (Field field : plainFields(object.getClass())) {
            String text = ConfigStore.getValue(path + "." + field.getName());
            if (text != null) {
                try {
                    Object value = ValueConverter.fromText(text, field.getType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(object, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return object;
    }

    /**
     * Stores the object at the path, whose old content the caller removed; its holders, unbound
     * before, are bound there afterwards. Runs inside a configuration transaction.
     */
    public static void write(String path, Object object) {
        if (object == null) {
            ConfigStore.putClassName(path, Constant.NULL_VALUE);
            return;
        }
        ConfigStore.putClassName(path, object.getClass().getName());
        List<HolderField> holders = holders(object.getClass());
        if (!holders.isEmpty()) {
            for (HolderField holder : holders) {
                Conf<?> conf = holder.get(object);
                if (conf != null) {
                    conf.store(path + "." + holder.id);
                }
            }
            return;
        }
        for (Field field : plainFields(object.getClass())) {
            try {
                ConfigStore.putValue(path + "." + field.getName(), ValueConverter.toText(field.get(object)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Loads a class by name, from the context class loader first.
     */
    public static Class<?> loadClass(String className) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException ignore) {
                // tried below with the loader of this library
            }
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Stored class not found: " + className, e);
        }
    }

    /**
     * @return a new instance from the class's no-argument constructor, or null when it has none
     *         that works
     */
    static Object tryNewInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    private static Object newInstance(Class<?> clazz) {
        Object object = tryNewInstance(clazz);
        if (object == null) {
            throw new IllegalStateException("Cannot make a " + clazz.getName() + " with a no-argument constructor");
        }
        return object;
    }

    private static List<HolderField> holders(Class<?> clazz) {
        List<HolderField> holders = HOLDERS.get(clazz);
        if (holders == null) {
            holders = new ArrayList<HolderField>();
            for (Field field : fields(clazz)) {
                if (Conf.class.isAssignableFrom(field.getType())) {
                    Identifier identifier = field.getAnnotation(Identifier.class);
                    holders.add(new HolderField(field, identifier == null ? field.getName() : identifier.value()));
                }
            }
            holders = Collections.unmodifiableList(holders);
            HOLDERS.put(clazz, holders);
        }
        return holders;
    }

    private static List<Field> plainFields(Class<?> clazz) {
        List<Field> plain = PLAIN.get(clazz);
        if (plain == null) {
            plain = new ArrayList<Field>();
            for (Field field : fields(clazz)) {
                if (!Modifier.isTransient(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && ValueConverter.isSimple(field.getType())) {
                    plain.add(field);
                }
            }
            plain = Collections.unmodifiableList(plain);
            PLAIN.put(clazz, plain);
        }
        return plain;
    }

    /**
     * The instance fields of the class and its superclasses, made accessible.
     */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static final class HolderField {
        private final Field field;
        private final String id;

        HolderField(Field field, String id) {
            this.field = field;
            this.id = id;
        }

        Conf<?> get(Object object) {
            try {
                return (Conf<?>) field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object object, Conf<?> conf) {
            try {
                field.set(object, conf);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
