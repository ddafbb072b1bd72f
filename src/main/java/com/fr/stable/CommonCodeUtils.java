package com.fr.stable;

/**
 * Keeps text ASCII-only for transports that mangle other characters. cjkEncode writes every
 * character above 127, and '[' itself, as "[hex]" (e.g. "中" becomes "[4e2d]"); decodeText turns
 * such sequences back and leaves all other text alone.
 */
public class CommonCodeUtils {

    private static final int MAX_HEX_DIGITS = 4;

    private CommonCodeUtils() {
    }

    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127 || c == '[') {
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes the "[hex]" sequences written by cjkEncode. A bracket not followed by one to four
     * hex digits and ']' is kept as it is.
     */
    public static String decodeText(String text) {
        if (text == null || text.indexOf('[') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '[' ? text.indexOf(']', i + 1) : -1;
            if (end > i + 1 && end - i - 1 <= MAX_HEX_DIGITS && isHex(text, i + 1, end)) {
                sb.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
                i = end + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int from, int to) {
        for (int i = from; i < to; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
