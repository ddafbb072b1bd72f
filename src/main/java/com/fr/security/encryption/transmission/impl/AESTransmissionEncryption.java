/*
 * Singleton AES cipher for transmitted strings that passes every call to SecurityToolbox. The
 * one-argument encrypt and decrypt read the front seed from SecurityConfig on each call, so a
 * changed seed takes effect at once. The two-argument forms use the key the caller passes.
 */
package com.fr.security.encryption.transmission.impl;

import com.fr.security.SecurityConfig;
import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.transmission.TransmissionEncryption;

/**
 * AES传输加密
 */
public class AESTransmissionEncryption extends TransmissionEncryption {
    private static AESTransmissionEncryption instance = null;

    private AESTransmissionEncryption() {

    }

    public static AESTransmissionEncryption getInstance() {
        // The second null check, made while holding the class lock, stops two threads that both
        // saw null here from each creating an instance.
        if (instance == null) {
            synchronized (AESTransmissionEncryption.class) {
                if (instance == null) {
                    instance = new AESTransmissionEncryption();
                }
            }
        }
        return instance;
    }

    @Override
    public String encrypt(String content) {
        return SecurityToolbox.aesEncrypt(content, SecurityConfig.getInstance().getFrontSeed());
    }

    @Override
    public String decrypt(String encryptedData) {
        return SecurityToolbox.aesDecrypt(encryptedData, SecurityConfig.getInstance().getFrontSeed());
    }

    @Override
    public String encrypt(String content, String key) {
        return SecurityToolbox.aesEncrypt(content, key);
    }

    @Override
    public String decrypt(String encryptedData, String key) {
        return SecurityToolbox.aesDecrypt(encryptedData, key);
    }
}
