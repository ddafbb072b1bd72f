package com.fr.data.core;

/**
 * A comparison in a data condition: its operator ({@link #EQUALS} and others) and the value the
 * data is compared with (a plain value, a formula or a parameter).
 */
public class Compare {

    /**
     * The operator "equal to".
     */
    public static final int EQUALS = 0;

    private final int op;
    private final Object value;

    public Compare(Object value) {
        this(EQUALS, value);
    }

    public Compare(int op, Object value) {
        this.op = op;
        this.value = value;
    }

    public int getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }
}
