/*
 * Wraps a configured CustomEncryption for reversible encryption of stored values and passes
 * encrypt and decrypt calls straight to it. Construction runs init, which reads the storage class
 * name from CustomEncryptionManager, loads that class, and flags the wrapper as open on success.
 * Callers check isOpenCustomEncryption before they encrypt or decrypt.
 */
package com.fr.security.encryption.custom.impl;

import com.fr.security.encryption.custom.AbstractCustomEncryption;
import com.fr.security.encryption.custom.CustomEncryption;
import com.fr.security.encryption.custom.CustomEncryptionManager;
import com.fr.stable.StringUtils;

/**
 * 自定义加密解密算法
 */
public class CustomStorageEncryption extends AbstractCustomEncryption {

    private CustomEncryption encryptInstance;
    private boolean isMethodValid = false;
    private static CustomStorageEncryption instance = null;

    public static CustomStorageEncryption getInstance() {
        if (instance == null) {
            synchronized (CustomStorageEncryption.class) {
                if (instance == null) {
                    instance = new CustomStorageEncryption();
                }
            }
        }
        return instance;
    }

    private CustomStorageEncryption() {
        init();
    }

    /**
     * Public, unlike the password wrapper's init, so it can be called again to load a different
     * storage class after the name in CustomEncryptionManager changes. With an empty name it
     * leaves the current instance and flag untouched.
     */
    public void init() {
        if (isPathValid()) {
            encryptInstance = getInstanceByName(CustomEncryptionManager.getInstance().getStorageEncryptClass());
            if (encryptInstance != null) {
                isMethodValid = true;
            }
        }
    }

    @Override
    public boolean isOpenCustomEncryption() {
        return isMethodValid;
    }

    public String encrypt(String source) throws Exception {
        return encryptInstance.encrypt(source);
    }

    public String encrypt(String source, String key) throws Exception {
        return encryptInstance.encrypt(source, key);
    }

    /**
     * Decryption is offered here because stored values must be read back, unlike the one-way
     * password wrapper.
     */
    public String decrypt(String source) throws Exception {
        return encryptInstance.decrypt(source);
    }

    public String decrypt(String source, String key) throws Exception {
        return encryptInstance.decrypt(source, key);
    }

    private boolean isPathValid() {
        return StringUtils.isNotEmpty(CustomEncryptionManager.getInstance().getStorageEncryptClass());
    }
}
