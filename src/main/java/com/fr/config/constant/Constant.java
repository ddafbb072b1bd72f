/*
 * Holds shared string and number constants used for separators, placeholder values, quoting,
 * escaping and option keys.
 */
package com.fr.config.constant;

public class Constant {
    public static final String COLLECTION_VALUE_SEPARATOR = ",,";
    public static final String COLLECTION_ILLEGAL = ",";
    public static final int CUSTOM_UUID_LENGTH = 8;
    public static final String EMPTY_VALUE = "__EMPTY__";
    public static final String NULL_VALUE = "__NULL__";
    public static final String SINGLE_QUOTATION = "'";
    /**
     * Two single quotes, the SQL form for one quote inside a string literal.
     */
    public static final String DOUBLE_QUOTATION = SINGLE_QUOTATION + SINGLE_QUOTATION;
    public static final String BACK_SLASH = "\\";
    public static final String TRANS_BACK_SLASH = BACK_SLASH + BACK_SLASH;
    /**
     * Four backslash characters at runtime, while TRANS_BACK_SLASH holds two.
     */
    public static final String TRANS_DOUBLE_BACK_SLASH = TRANS_BACK_SLASH + TRANS_BACK_SLASH;
    public static final String ORDER_KEY = "order";
    public static final String TRANS_DOT = "_A_DOT";
    /**
     * A regex matching a literal dot, because a bare dot in split or replaceAll matches any
     * character.
     */
    public static final String REGEX_DOT = "\\.";
    //单选框选项中默认选项的key
    public static final String EXCLUSIVE_CHOICE = "exclusiveChoice";

    //多选框选项中默认选项的key
    public static final String MULTIPLE_CHOICE = "multipleChoice";
}
