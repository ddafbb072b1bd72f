package com.fr.stable;

/**
 * Null-safe string helpers. A null string counts as empty and as blank.
 */
public class StringUtils {

    public static final String EMPTY = "";

    public static final String BLANK = " ";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * True if the string is null, empty or only whitespace.
     */
    public static boolean isBlank(CharSequence str) {
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * True if both are null or both have the same characters.
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * True if str holds searchStr. False when either is null.
     */
    public static boolean contains(String str, String searchStr) {
        return str != null && searchStr != null && str.contains(searchStr);
    }

    /**
     * Joins the items with the separator between them (note: the separator comes first). Null
     * items become empty text; a null array gives an empty string.
     */
    public static String join(String separator, String[] items) {
        if (items == null) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (items[i] != null) {
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Fills each "{}" in the pattern with the next argument, as the logger does. Placeholders left
     * without an argument stay as they are; extra arguments are ignored.
     */
    public static String messageFormat(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 16 * args.length);
        int from = 0;
        for (Object arg : args) {
            int at = pattern.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(pattern, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(pattern, from, pattern.length()).toString();
    }

    /**
     * Makes sure str starts with prefix: returns str if it already does, else prefix + str. A
     * null str gives the prefix.
     */
    public static String perfectStart(String str, String prefix) {
        if (str == null) {
            return prefix;
        }
        if (prefix == null || str.startsWith(prefix)) {
            return str;
        }
        return prefix + str;
    }

    /**
     * Drops leading and trailing whitespace; null stays null.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}
