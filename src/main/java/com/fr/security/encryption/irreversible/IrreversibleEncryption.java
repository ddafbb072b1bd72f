/*
 * Base for the one-way password hashes. Both decrypt overloads and the keyed encrypt return null,
 * so a subclass provides hashing by overriding the encrypt methods it supports.
 */
package com.fr.security.encryption.irreversible;

import com.fr.security.encryption.Encryption;

/**
 * 不可逆加密
 */
public abstract class IrreversibleEncryption implements Encryption {

    @Override
    public String decrypt(String encryptText, String key) {
        return null;
    }

    @Override
    public String decrypt(String encryptText) {
        return null;
    }

    @Override
    public String encrypt(String encryptText, String key) {
        return null;
    }
}
