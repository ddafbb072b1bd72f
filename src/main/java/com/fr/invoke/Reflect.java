package com.fr.invoke;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A fluent wrapper for reflective calls: {@code Reflect.on(x).call("m", args).get()}. Wrapping a
 * class (or a class name) reaches its static members and constructors, wrapping an object reaches
 * its instance members. Every failure is thrown as a {@link ReflectException}.
 */
public class Reflect {

    /**
     * The wrapped object, or the wrapped class when {@link #isClass} is set.
     */
    private final Object object;

    private final Class<?> type;

    private final boolean isClass;

    private Reflect(Class<?> type) {
        this.object = type;
        this.type = type;
        this.isClass = true;
    }

    private Reflect(Object object) {
        this.object = object;
        this.type = object == null ? Object.class : object.getClass();
        this.isClass = false;
    }

    /**
     * Wraps the class of the given name.
     */
    public static Reflect on(String name) throws ReflectException {
        try {
            return new Reflect(Class.forName(name));
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Wraps a class, for its static members and constructors.
     */
    public static Reflect on(Class<?> clazz) {
        return new Reflect(clazz);
    }

    /**
     * Wraps an object, for its instance members.
     */
    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    /**
     * The wrapped object (or class), typed as the caller wants it.
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    /**
     * Wraps the value of the field, looked up in the type and its superclasses.
     */
    public Reflect field(String name) throws ReflectException {
        try {
            Field field = findField(name);
            return on(field.get(isClass ? null : object));
        } catch (ReflectException e) {
            throw e;
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Calls the method that takes the arguments (a null argument fits any reference type) and
     * wraps its result; a void method leaves this object wrapped.
     */
    public Reflect call(String name, Object... args) throws ReflectException {
        Object[] values = args == null ? new Object[]{null} : args;
        Method method = findMethod(name, values);
        try {
            Object result = method.invoke(isClass ? null : object, values);
            if (method.getReturnType() == void.class) {
                return isClass ? on(type) : on(object);
            }
            return on(result);
        } catch (InvocationTargetException e) {
            throw new ReflectException(e.getCause());
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Creates an instance of the wrapped class with the constructor that takes the arguments.
     */
    public Reflect create(Object... args) throws ReflectException {
        Object[] values = args == null ? new Object[]{null} : args;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (fits(constructor.getParameterTypes(), values)) {
                try {
                    return on(accessible(constructor).newInstance(values));
                } catch (InvocationTargetException e) {
                    throw new ReflectException(e.getCause());
                } catch (Throwable e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException("No constructor of " + type.getName() + " fits the arguments.");
    }

    private Field findField(String name) {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            try {
                Field field = t.getDeclaredField(name);
                if (!isClass || Modifier.isStatic(field.getModifiers())) {
                    return accessible(field);
                }
            } catch (NoSuchFieldException ignore) {
                // look in the superclass
            }
        }
        throw new ReflectException("No field " + name + " in " + type.getName() + ".");
    }

    private Method findMethod(String name, Object[] values) {
        // public methods first (they include inherited and interface ones), then declared ones up
        // the hierarchy
        for (Method method : type.getMethods()) {
            if (matches(method, name, values)) {
                return accessible(method);
            }
        }
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method method : t.getDeclaredMethods()) {
                if (matches(method, name, values)) {
                    return accessible(method);
                }
            }
        }
        throw new ReflectException("No method " + name + " of " + type.getName() + " fits the arguments.");
    }

    private boolean matches(Method method, String name, Object[] values) {
        return method.getName().equals(name)
                && (!isClass || Modifier.isStatic(method.getModifiers()))
                && fits(method.getParameterTypes(), values);
    }

    private static boolean fits(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (values[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrapper(types[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrapper(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }

    private static <T extends AccessibleObject> T accessible(T member) {
        try {
            if (!member.isAccessible()) {
                member.setAccessible(true);
            }
        } catch (RuntimeException ignore) {
            // a member of a closed module stays as it is; a public one can still be called
        }
        return member;
    }
}
