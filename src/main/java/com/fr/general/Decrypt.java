package com.fr.general;

import java.io.Serializable;

/**
 * A text value that a template stores encrypted under a key. The scheme is not part of this
 * program, so the value is kept as it is stored.
 */
public class Decrypt implements Serializable {

    private static final long serialVersionUID = -3140279632580941541L;

    private final String text;

    public Decrypt(String encrypted, String key) {
        this.text = encrypted;
    }

    @Override
    public String toString() {
        return text;
    }
}
