package com.fr.security.encryption;

/**
 * One encryption method: encrypts and decrypts text with its own key, or with the key given.
 */
public interface Encryption {

    /**
     * @param plainText the text to encrypt
     * @return the cipher text
     */
    String encrypt(String plainText);

    /**
     * @param plainText the text to encrypt
     * @param key       the key to encrypt with
     * @return the cipher text
     */
    String encrypt(String plainText, String key);

    /**
     * @param cipherText the text to decrypt
     * @return the plain text
     */
    String decrypt(String cipherText);

    /**
     * @param cipherText the text to decrypt
     * @param key        the key to decrypt with
     * @return the plain text
     */
    String decrypt(String cipherText, String key);
}
