package com.fr.module.tool;

import java.util.Collections;
import java.util.Set;

/**
 * Helpers for activators and the classes they fill.
 */
public class ActivatorToolBox {

    private ActivatorToolBox() {
    }

    /**
     * Seeds the set with the defaults and returns it, so an extension set starts with its built-in
     * members. A null defaults array adds nothing.
     */
    public static <T> Set<T> sandbox(Set<T> set, T[] defaults) {
        if (defaults != null) {
            Collections.addAll(set, defaults);
        }
        return set;
    }
}
