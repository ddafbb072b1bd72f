/*
 * Built-in SHA one-way password hash, kept as a lazily created singleton and registered under
 * EncryptionMode.SHA by IrreversibleEncryptionManager.
 */
package com.fr.security.encryption.irreversible.impl;

import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.irreversible.IrreversibleEncryption;

public class SHAIrreversibleEncryption extends IrreversibleEncryption {

    private static SHAIrreversibleEncryption instance = null;

    public static SHAIrreversibleEncryption getInstance() {
        if (instance == null) {
            synchronized (SHAIrreversibleEncryption.class) {
                if (instance == null) {
                    instance = new SHAIrreversibleEncryption();
                }
            }
        }
        return instance;
    }

    private SHAIrreversibleEncryption() {

    }

    @Override
    public String encrypt(String source) {
        return encrypt(source, "");
    }

    @Override
    public String encrypt(String source, String key) {
        // The key is ignored, so the same source gives the same result whatever key is passed. The
        // keyless overload relies on this by passing an empty key.
        return SecurityToolbox.sha256(source);
    }
}
