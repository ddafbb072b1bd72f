/*
 * Storage encryption algorithms that also expose the key holder supplying their encode and decode
 * keys.
 */
package com.fr.security.encryption.storage.validator;

import com.fr.security.encryption.Encryption;
import com.fr.security.encryption.storage.keys.SecurityKeys;

public abstract class StorageEncryptionValidator implements Encryption {

    /**
     * 获取密钥对
     *
     * @return
     */
    public abstract SecurityKeys getSecurityKeys();
}
