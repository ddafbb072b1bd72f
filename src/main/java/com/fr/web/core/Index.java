package com.fr.web.core;

/**
 * A read position in a record's bytes, moved on by the decoder as it reads fields.
 */
public class Index {

    private int value;

    public Index(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
