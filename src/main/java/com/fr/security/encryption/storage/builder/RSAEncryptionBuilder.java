/*
 * Registers RSA with the storage encryption manager: it reports EncryptionMode.RSA and builds a
 * new RSAEncryptionValidator on each build call, so separate calls share no validator instance.
 */
package com.fr.security.encryption.storage.builder;

import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.storage.validator.RSAEncryptionValidator;
import com.fr.security.encryption.storage.validator.StorageEncryptionValidator;

public class RSAEncryptionBuilder implements StorageEncryptionBuilder {
    @Override
    public EncryptionMode getEncryptionMode() {
        return EncryptionMode.RSA;
    }

    @Override
    public StorageEncryptionValidator build() {
        return new RSAEncryptionValidator();
    }
}
