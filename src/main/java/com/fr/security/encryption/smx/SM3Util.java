package com.fr.security.encryption.smx;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * The SM3 hash (256 bits).
 */
public class SM3Util {

    private SM3Util() {
    }

    public static byte[] hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }
}
