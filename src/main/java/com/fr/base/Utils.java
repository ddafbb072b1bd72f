package com.fr.base;

import com.fr.general.GeneralUtils;

/**
 * Conversions of formula values.
 */
public class Utils {

    private Utils() {
    }

    /**
     * @return the value as text ("" for null)
     */
    public static String objectToString(Object value) {
        return GeneralUtils.objectToString(value);
    }

    /**
     * @param returnNull whether a value that is not a number gives null (else 0)
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        return GeneralUtils.objectToNumber(value, returnNull);
    }
}
