package com.fr.general;

import java.util.Arrays;

/**
 * Null-safe equality checks.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * True when both are null, or equal by equals; arrays, primitive arrays included, are compared
     * element by element, deeply.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{obj1}, new Object[]{obj2});
        }
        return obj1.equals(obj2);
    }

    /**
     * Compares two data column names the way databases do: ignoring letter case. Two nulls are
     * equal.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        return name1 == null ? name2 == null : name1.equalsIgnoreCase(name2);
    }
}
