package com.fr.stable;

import java.util.LinkedHashSet;

/**
 * A set that keeps its elements in the order they were first added.
 */
public class ListSet<E> extends LinkedHashSet<E> {

    private static final long serialVersionUID = 1L;

    public ListSet() {
    }
}
