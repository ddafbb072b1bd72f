package com.fr.security.encryption.storage;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.module.Module;
import com.fr.security.encryption.SystemEncryptionManager;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.workspace.TemporaryHome;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Stored secrets are encrypted with RSA or SM2, as the storage mode says, and an RSA cipher text
 * is upgraded to an SM2 one of the same text.
 */
public class StorageEncryptorsTest {

    private static final String TEXT = "数据库 password";

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    private static Module config;

    @BeforeClass
    public static void startConfig() {
        config = new Module("config", Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator())));
        config.start();
    }

    @AfterClass
    public static void stopConfig() {
        SystemEncryptionManager.getInstance().restore();
        config.stop();
    }

    @Test
    public void rsaAndSm2RoundTripsAndTheUpgrade() throws Exception {
        StorageTransfer storage = StorageEncryptors.getInstance();
        assertEquals(EncryptionMode.RSA, storage.getCurrentEncryptionMode());
        String rsa = storage.encrypt(TEXT);
        assertNotEquals(TEXT, rsa);
        assertEquals(TEXT, storage.decrypt(rsa));
        String withKey = storage.encrypt(TEXT, storage.getCurrentSecurityKeys().getEncodeKey());
        assertEquals(TEXT, storage.decrypt(withKey, storage.getCurrentSecurityKeys().getDecodeKey()));

        String sm2 = ((StorageEncryptors) storage).upgrade(rsa, EncryptionMode.RSA, EncryptionMode.SM2);
        storage.setCurrentEncryptionMode(EncryptionMode.SM2);
        assertEquals(TEXT, storage.decrypt(sm2));
        assertEquals(TEXT, storage.decrypt(storage.encrypt(TEXT)));
    }
}
