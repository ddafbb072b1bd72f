package com.fr.stable;

import java.io.Serializable;

/**
 * Special values of the formula and data layer. They are compared by identity; deserialising one
 * gives back the shared constant.
 */
public final class Primitive implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An empty value (a SQL null, an empty cell). Prints as an empty string.
     */
    public static final Primitive NULL = new Primitive("NULL", "");

    /**
     * A formula named something that does not exist or was called with the wrong arguments.
     */
    public static final Primitive ERROR_NAME = new Primitive("ERROR_NAME", "#NAME?");

    /**
     * A formula given an argument of the wrong kind.
     */
    public static final Primitive ERROR_VALUE = new Primitive("ERROR_VALUE", "#VALUE!");

    /**
     * A condition value that does not restrict anything, so no rows are filtered out.
     */
    public static final Primitive NOFILTER = new Primitive("NOFILTER", "");

    private final String name;
    private final transient String text;

    private Primitive(String name, String text) {
        this.name = name;
        this.text = text;
    }

    private Object readResolve() {
        if (ERROR_NAME.name.equals(name)) {
            return ERROR_NAME;
        }
        if (ERROR_VALUE.name.equals(name)) {
            return ERROR_VALUE;
        }
        if (NOFILTER.name.equals(name)) {
            return NOFILTER;
        }
        return NULL;
    }

    @Override
    public String toString() {
        return text;
    }
}
