package com.fr.stable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encoding helpers for text that goes into web pages and scripts, and for message digests.
 */
public class CodeUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private CodeUtils() {
    }

    /**
     * Escapes the characters with a meaning in HTML (&amp; &lt; &gt; &quot; &#39;), so the text
     * shows as typed. Null gives an empty string.
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The text as a double-quoted script string: backslashes, double quotes and line breaks are
     * escaped, so the script reads back the text as typed.
     */
    public static String javascriptString(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    /**
     * The digest of text + salt (UTF-8 bytes) as lower-case hex, e.g. with algorithm "MD5".
     * A null text or salt counts as empty.
     *
     * @throws IllegalArgumentException if the JVM has no such digest algorithm
     */
    public static String md5Encode(String text, String salt, String algorithm) {
        String input = (text == null ? StringUtils.EMPTY : text) + (salt == null ? StringUtils.EMPTY : salt);
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[digest[i] & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
