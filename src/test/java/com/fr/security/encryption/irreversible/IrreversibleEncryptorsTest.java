package com.fr.security.encryption.irreversible;

import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.SystemEncryptionManager;
import com.fr.security.encryption.custom.CustomEncryption;
import com.fr.security.encryption.custom.CustomEncryptionManager;
import com.fr.security.encryption.mode.EncryptionMode;
import org.junit.After;
import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Passwords are hashed with SHA-256 by default, with SM3 when chosen, and with the custom method
 * named in the settings (which may use a salt key) when that is chosen and not the default.
 */
public class IrreversibleEncryptorsTest {

    private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
    private static final String SM3_ABC = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";

    @After
    public void restoreModes() {
        SystemEncryptionManager.getInstance().restore();
        CustomEncryptionManager.getInstance().loadFromProperties(new Properties());
    }

    @Test
    public void hashesAreShaSm3OrTheSaltedCustomOne() {
        Properties settings = new Properties();
        settings.setProperty("custom.encryption.password.encrypt", SaltedSM3.class.getName());
        CustomEncryptionManager.getInstance().loadFromProperties(settings);
        IrreversibleEncryptors encryptors = IrreversibleEncryptors.getInstance();
        assertEquals(SHA256_ABC, encryptors.encrypt("abc"));

        encryptors.setCurrentEncryptionMode(EncryptionMode.SM3);
        assertEquals(SM3_ABC, encryptors.encrypt("abc", false));
        String salted = encryptors.encrypt("abc", "salt");
        assertNotEquals(SM3_ABC, salted);
        assertEquals(salted, encryptors.encrypt("abc", "salt"));
        assertNotEquals(salted, encryptors.encrypt("abc", "pepper"));
    }

    @Test
    public void modesMissingFromTheSettingsStayAsTheyAre() {
        Properties settings = new Properties();
        settings.setProperty("encryption.user", "SM3");
        SystemEncryptionManager.getInstance().loadFromProperties(settings);
        assertEquals(SM3_ABC, IrreversibleEncryptors.getInstance().encrypt("abc", false));

        Properties written = new Properties();
        SystemEncryptionManager.getInstance().loadToProperties(written);
        assertEquals("RSA", written.getProperty("encryption.storage"));
        assertEquals("AES", written.getProperty("encryption.transmission"));
    }

    /**
     * A custom password hash: SM3 of the key and the password.
     */
    public static class SaltedSM3 implements CustomEncryption {

        @Override
        public String encrypt(String source) {
            return encrypt(source, "");
        }

        @Override
        public String encrypt(String source, String key) {
            return SecurityToolbox.sm3Encrypt(key + source);
        }

        @Override
        public String decrypt(String source) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String decrypt(String source, String key) {
            throw new UnsupportedOperationException();
        }
    }
}
