package com.fr.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 in the MIME style: lines of 76 characters, ended by the platform's line separator (none
 * after the last line).
 */
public class BASE64Encoder {

    private static final int LINE_LENGTH = 76;

    public String encode(byte[] bytes) {
        return Base64.getMimeEncoder(LINE_LENGTH, System.lineSeparator().getBytes(StandardCharsets.US_ASCII)).encodeToString(bytes);
    }
}
