package com.fr.stable.xml;

import java.util.Base64;

/**
 * Binary data as element text (Base64).
 */
public final class XMLEncodeUtils {

    private static final byte[] EMPTY = new byte[0];

    private XMLEncodeUtils() {
    }

    /**
     * @param bytes the data, may be null
     * @return the Base64 text, empty for null
     */
    public static String encodeBytesAsString(byte[] bytes) {
        return bytes == null ? "" : Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
     *
     * @param text the text, may be null
     * @return the data, empty for null
     */
    public static byte[] decodeStringAsBytes(String text) {
        return text == null ? EMPTY : Base64.getMimeDecoder().decode(text);
    }
}
