package com.fr.stable;

import java.util.Arrays;

/**
 * Helpers for writing equals and hashCode. Arrays are compared and hashed by content.
 */
public class AssistUtils {

    private AssistUtils() {
    }

    /**
     * True if both are null or equal; arrays (also nested ones) are compared by content.
     */
    public static boolean equals(Object obj1, Object obj2) {
        return Arrays.deepEquals(new Object[]{obj1}, new Object[]{obj2});
    }

    /**
     * Doubles are equal when they differ by less than 1e-6, or are the same infinity.
     */
    public static boolean equals(double d1, double d2) {
        return CommonUtils.equals(d1, d2);
    }

    /**
     * A hash of all the values, consistent with equals(Object, Object).
     */
    public static int hashCode(Object... values) {
        return Arrays.deepHashCode(values);
    }
}
