package com.fr.security;

import java.io.IOException;
import java.util.Base64;

/**
 * Reads Base64 in the MIME style: line breaks (and any other character outside the alphabet) are
 * skipped.
 */
public class BASE64Decoder {

    /**
     * @throws IOException when the text is not Base64 (a wrong padding or a lone last character)
     */
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
