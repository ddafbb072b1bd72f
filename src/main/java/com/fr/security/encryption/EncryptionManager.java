/*
 * Contract for checking whether an EncryptionMode is valid and for getting the Encryption that
 * serves it.
 */
package com.fr.security.encryption;

import com.fr.security.encryption.mode.EncryptionMode;

/**
 * 加解密管理类
 */
public interface EncryptionManager {

    boolean isValidEncryption(EncryptionMode mode);

    Encryption getEncryption(EncryptionMode mode);
}
