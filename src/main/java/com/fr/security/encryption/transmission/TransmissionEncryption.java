package com.fr.security.encryption.transmission;

import com.fr.security.encryption.Encryption;

/**
 * These keyed overloads return null unless a subclass overrides them.
 */
public abstract class TransmissionEncryption implements Encryption {

    /**
     * 密文
     *
     * @param plainText 明文
     * @param secret    密钥
     * @return 返回密文
     */
    public String encrypt(String plainText, String secret) {
        return null;
    }


    /**
     * 明文
     *
     * @param cipherText 密文
     * @param secret     密钥
     * @return 返回明文
     */
    public String decrypt(String cipherText, String secret) {
        return null;
    }


}
