package com.fr.data.core;

/**
 * A comparison in a data condition; its value is what the data is compared with (a plain value,
 * a formula or a parameter).
 */
public class Compare {

    private final Object value;

    public Compare(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
