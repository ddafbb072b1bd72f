package com.fr.base;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders objects by the name of their class (nulls first).
 */
public class ClassComparator implements Comparator<Object>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        return o1.getClass().getName().compareTo(o2.getClass().getName());
    }
}
