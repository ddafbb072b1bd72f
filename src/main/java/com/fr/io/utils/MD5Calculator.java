package com.fr.io.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The MD5 digest of resource contents, used to tell whether two copies of a file are the same.
 */
public class MD5Calculator {

    private MD5Calculator() {
    }

    /**
     * The MD5 digest of the bytes as 32 lower-case hex digits; null is digested as no bytes.
     */
    public static String calculateMD5(byte[] bytes) {
        return DigestUtils.md5Hex(bytes == null ? new byte[0] : bytes);
    }
}
