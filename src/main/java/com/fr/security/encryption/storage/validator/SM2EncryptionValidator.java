/*
 * Storage validator for SM2 that pairs the shared SM2 key holder with SecurityToolbox's SM2
 * routines. The one-argument methods leave the choice of key to SecurityToolbox. The two-argument
 * methods use the key passed in, such as the single string getSecurityKeys supplies for both
 * directions.
 */
package com.fr.security.encryption.storage.validator;

import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.storage.keys.SecurityKeys;
import com.fr.security.encryption.storage.keys.impl.SM2SecurityKey;

public class SM2EncryptionValidator extends StorageEncryptionValidator {

    /**
     * 获取密钥对
     *
     * @return
     */
    @Override
    public SecurityKeys getSecurityKeys() {
        return SM2SecurityKey.getInstance();
    }

    @Override
    public String encrypt(String plainText) {
        return SecurityToolbox.sm2Encrypt(plainText);
    }

    @Override
    public String encrypt(String plainText, String encodeKey) {
        return SecurityToolbox.sm2Encrypt(plainText, encodeKey);
    }

    @Override
    public String decrypt(String cipherText) {
        return SecurityToolbox.sm2Decrypt(cipherText);
    }

    @Override
    public String decrypt(String cipherText, String decodeKey) {
        return SecurityToolbox.sm2Decrypt(cipherText, decodeKey);
    }
}
