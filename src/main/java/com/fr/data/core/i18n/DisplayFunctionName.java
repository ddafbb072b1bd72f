package com.fr.data.core.i18n;

/**
 * The locale keys of the data functions' names.
 */
public class DisplayFunctionName {

    private DisplayFunctionName() {
    }

    /**
     * @param briefName the function's class name without its package and "Function", e.g. "Sum"
     */
    public static String getLocaleKey(String briefName) {
        return "Fine-Core_Data_Function_" + briefName;
    }
}
