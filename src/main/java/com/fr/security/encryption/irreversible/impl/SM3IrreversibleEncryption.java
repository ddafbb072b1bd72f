/*
 * Built-in SM3 one-way password hash, a lazily created singleton registered under
 * EncryptionMode.SM3 by IrreversibleEncryptionManager.
 */
package com.fr.security.encryption.irreversible.impl;

import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.irreversible.IrreversibleEncryption;

/**
 * 密码 SM3
 */
public class SM3IrreversibleEncryption extends IrreversibleEncryption {

    private static SM3IrreversibleEncryption instance = null;

    private SM3IrreversibleEncryption() {

    }

    public static SM3IrreversibleEncryption getInstance() {
        if (instance == null) {
            synchronized (SM3IrreversibleEncryption.class) {
                if (instance == null) {
                    instance = new SM3IrreversibleEncryption();
                }
            }
        }
        return instance;
    }

    @Override
    public String encrypt(String source) {
        return encrypt(source, "");
    }

    @Override
    public String encrypt(String source, String key) {
        // The key plays no part, so equal sources hash alike whatever key is passed;
        // encrypt(source) simply forwards an empty key.
        return SecurityToolbox.sm3Encrypt(source);
    }
}
