package com.fr.security.encryption.storage.trigger;

/**
 * One stored cipher text that an {@link EncryptionTrigger} re-encrypts when the storage
 * encryption changes: it gives the text as stored and takes the new one to store instead.
 */
public interface EncryptionScene {

    /**
     * @return the cipher text as it is stored now
     */
    String getOriginCipherText();

    /**
     * Stores the cipher text that replaces the original one.
     */
    void setNewCipherText(String newCipherText);
}
