/*
 * Storage validator for RSA that pairs the shared RSA key holder with SecurityToolbox's RSA
 * routines. The one-argument methods leave the choice of key to SecurityToolbox. The two-argument
 * methods use the key passed in, such as one taken from getSecurityKeys.
 */
package com.fr.security.encryption.storage.validator;

import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.storage.keys.SecurityKeys;
import com.fr.security.encryption.storage.keys.impl.RSASecurityKey;

public class RSAEncryptionValidator extends StorageEncryptionValidator {
    /**
     * 获取密钥对
     *
     * @return
     */
    @Override
    public SecurityKeys getSecurityKeys() {
        return RSASecurityKey.getInstance();
    }

    @Override
    public String encrypt(String plainText) {
        return SecurityToolbox.encrypt(plainText);
    }

    @Override
    public String encrypt(String plainText, String encodeKey) {
        return SecurityToolbox.encrypt(plainText, encodeKey);
    }

    @Override
    public String decrypt(String cipherText) {
        return SecurityToolbox.decrypt(cipherText);
    }

    @Override
    public String decrypt(String cipherText, String decodeKey) {
        return SecurityToolbox.decrypt(cipherText, decodeKey);
    }
}
