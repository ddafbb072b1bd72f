package com.fr.stable.bridge;

import java.io.Serializable;

/**
 * Carries a few objects across an extension interface, so the interface does not have to name
 * their types. A receiver asks for the object of the type it needs.
 */
public class ObjectHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] objects;

    public ObjectHolder(Object... objects) {
        this.objects = objects == null ? new Object[0] : objects;
    }

    public static ObjectHolder wrap(Object... objects) {
        return new ObjectHolder(objects);
    }

    /**
     * Returns the first held object that is an instance of the type, or null.
     */
    public <T> T get(Class<T> type) {
        for (Object object : objects) {
            if (type.isInstance(object)) {
                return type.cast(object);
            }
        }
        return null;
    }
}
