/*
 * Entry point for encrypting and decrypting transported data with whichever mode the system
 * encryption settings currently name. The mode is stored in the system manager, not here. Each
 * call looks the implementation up again, so a mode change applies to the next call.
 */
package com.fr.security.encryption.transmission;

import com.fr.security.encryption.SystemEncryptionManager;
import com.fr.security.encryption.mode.EncryptionMode;

/**
 * 数据传输加密解密相关操作
 */
public class TransmissionEncryptors {
    private static TransmissionEncryptors instance = null;

    private TransmissionEncryptors() {

    }

    public static TransmissionEncryptors getInstance() {
        if (instance == null) {
            synchronized (TransmissionEncryptors.class) {
                if (instance == null) {
                    instance = new TransmissionEncryptors();
                }
            }
        }
        return instance;
    }

    public EncryptionMode getCurrentTransmissionEncryption() {
        return SystemEncryptionManager.getInstance().getTransmissionEncryption();
    }

    public void setCurrentTransmissionEncryption(EncryptionMode encryptionMode) {
        // A null mode is ignored, so the stored mode cannot be cleared through this method.
        if (encryptionMode != null) {
            SystemEncryptionManager.getInstance().setTransmissionEncryption(encryptionMode);
        }
    }

    public String encrypt(String plainText) {
        // If the current mode is unsupported, the lookup returns null and the next line throws
        // NullPointerException; decrypt behaves the same way.
        TransmissionEncryption transmissionEncryption = TransmissionEncryptionManager.getInstance().getEncryption(getCurrentTransmissionEncryption());
        return transmissionEncryption.encrypt(plainText);
    }

    public String decrypt(String cipherText) {
        TransmissionEncryption transmissionEncryption = TransmissionEncryptionManager.getInstance().getEncryption(getCurrentTransmissionEncryption());
        return transmissionEncryption.decrypt(cipherText);
    }
}
