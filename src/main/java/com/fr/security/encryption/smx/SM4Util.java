package com.fr.security.encryption.smx;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * SM4 in ECB mode with PKCS#7 padding. Keys are 16 bytes written as 32 hex digits; texts are
 * UTF-8.
 */
public class SM4Util {

    private static final int KEY_LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    private SM4Util() {
    }

    /**
     * @return a new random key, as hex
     */
    public static String generateKey() {
        byte[] key = new byte[KEY_LENGTH];
        RANDOM.nextBytes(key);
        return ByteUtils.toHexString(key);
    }

    /**
     * @return the cipher text of the plain text's UTF-8 bytes
     */
    public static byte[] encryptData_ECB(String plainText, String hexKey) {
        return process(true, plainText.getBytes(StandardCharsets.UTF_8), hexKey);
    }

    /**
     * @param cipherText the cipher text in Base64
     * @return the plain bytes
     * @throws IllegalArgumentException when the key does not fit the cipher text
     */
    public static byte[] decryptData_ECB(String cipherText, String hexKey) {
        return process(false, Base64.getMimeDecoder().decode(cipherText), hexKey);
    }

    private static byte[] process(boolean encrypt, byte[] input, String hexKey) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(ByteUtils.fromHexString(hexKey)));
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        try {
            length += cipher.doFinal(output, length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("SM4 " + (encrypt ? "encryption" : "decryption") + " failed: " + e.getMessage(), e);
        }
        return Arrays.copyOf(output, length);
    }
}
