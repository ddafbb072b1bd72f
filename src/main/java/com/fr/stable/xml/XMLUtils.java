package com.fr.stable.xml;

/**
 * Escaping of text for XML output.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * Escapes a string for use as an attribute value in double quotes. Markup characters and the
     * quote become entities; tab, line feed and carriage return become character references so
     * that they survive attribute normalisation; characters XML 1.0 cannot hold are dropped.
     *
     * @param text the raw value, may be null
     * @return the escaped value, or null for null
     */
    public static String xmlAttrEncode(String text) {
        return encode(text, true);
    }

    /**
     * Escapes a string for use as element text (same as attributes, but quotes, tabs and line
     * feeds stay as they are).
     */
    static String xmlTextEncode(String text) {
        return encode(text, false);
    }

    private static String encode(String text, boolean attr) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = null;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            String rep = replacement(text, i, c, attr);
            if (rep == null) {
                if (sb != null) {
                    sb.append(c);
                }
                continue;
            }
            if (sb == null) {
                sb = new StringBuilder(len + 16);
                sb.append(text, 0, i);
            }
            sb.append(rep);
        }
        return sb == null ? text : sb.toString();
    }

    /**
     * @return the text to write for the char at i, or null to keep it
     */
    private static String replacement(String text, int i, char c, boolean attr) {
        switch (c) {
            case '&':
                return "&amp;";
            case '<':
                return "&lt;";
            case '>':
                return "&gt;";
            case '\r':
                return "&#13;";
            case '"':
                return attr ? "&quot;" : null;
            case '\n':
                return attr ? "&#10;" : null;
            case '\t':
                return attr ? "&#9;" : null;
            default:
                break;
        }
        if (c < 0x20 || c == 0xFFFE || c == 0xFFFF) {
            return "";
        }
        if (Character.isHighSurrogate(c)) {
            return i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1)) ? null : "";
        }
        if (Character.isLowSurrogate(c)) {
            return i > 0 && Character.isHighSurrogate(text.charAt(i - 1)) ? null : "";
        }
        return null;
    }
}
