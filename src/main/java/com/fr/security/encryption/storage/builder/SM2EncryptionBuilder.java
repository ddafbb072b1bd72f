/*
 * Registers SM2 with the storage encryption manager: it reports EncryptionMode.SM2 and builds a
 * new SM2EncryptionValidator on each build call, so separate calls share no validator instance.
 */
package com.fr.security.encryption.storage.builder;

import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.storage.validator.SM2EncryptionValidator;
import com.fr.security.encryption.storage.validator.StorageEncryptionValidator;

public class SM2EncryptionBuilder implements StorageEncryptionBuilder {

    @Override
    public EncryptionMode getEncryptionMode() {
        return EncryptionMode.SM2;
    }

    @Override
    public StorageEncryptionValidator build() {
        return new SM2EncryptionValidator();
    }

}
