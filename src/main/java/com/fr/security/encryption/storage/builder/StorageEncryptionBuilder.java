/*
 * Pairs an encryption mode with a factory for the validator the manager returns for it.
 */
package com.fr.security.encryption.storage.builder;

import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.storage.validator.StorageEncryptionValidator;

public interface StorageEncryptionBuilder {

    EncryptionMode getEncryptionMode();

    StorageEncryptionValidator build();

}
