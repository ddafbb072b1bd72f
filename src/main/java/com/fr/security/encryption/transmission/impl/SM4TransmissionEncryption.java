/*
 * Singleton SM4 cipher for transmitted strings that passes every call to SecurityToolbox. The
 * one-argument encrypt and decrypt use the key from getTransmissionKey, which is fetched again
 * from SecurityConfig on each call. The two-argument forms take the key from the caller.
 */
package com.fr.security.encryption.transmission.impl;

import com.fr.security.SecurityConfig;
import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.transmission.TransmissionEncryption;

/**
 * SM4传输加密
 */
public class SM4TransmissionEncryption extends TransmissionEncryption {

    private static SM4TransmissionEncryption instance = null;

    private SM4TransmissionEncryption() {

    }

    /**
     * The key is not cached, so encrypt and decrypt always see the currently configured SM4 key.
     */
    public String getTransmissionKey() {
        return SecurityConfig.getInstance().getSM4Key();
    }

    public static SM4TransmissionEncryption getInstance() {
        // Checked again under the class lock so that concurrent first callers end up sharing one
        // instance.
        if (instance == null) {
            synchronized (SM4TransmissionEncryption.class) {
                if (instance == null) {
                    instance = new SM4TransmissionEncryption();
                }
            }
        }
        return instance;
    }

    @Override
    public String encrypt(String content) {
        return SecurityToolbox.sm4Encrypt(content, this.getTransmissionKey());
    }

    @Override
    public String decrypt(String encryptedData) {
        return SecurityToolbox.sm4Decrypt(encryptedData, this.getTransmissionKey());
    }

    @Override
    public String encrypt(String content, String key) {
        return SecurityToolbox.sm4Encrypt(content, key);
    }

    @Override
    public String decrypt(String encryptedData, String key) {
        return SecurityToolbox.sm4Decrypt(encryptedData, key);
    }
}
