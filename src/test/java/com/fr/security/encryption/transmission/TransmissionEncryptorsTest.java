package com.fr.security.encryption.transmission;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.module.Module;
import com.fr.security.SecurityConfig;
import com.fr.security.encryption.SystemEncryptionManager;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.workspace.TemporaryHome;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * Data sent to the browser is encrypted with AES under the stored front seed, or with SM4 under
 * the stored SM4 key, as the transmission mode says.
 */
public class TransmissionEncryptorsTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    @Test
    public void aesAndSm4RoundTrips() {
        Module config = new Module("config", Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator())));
        config.start();
        TransmissionEncryptors encryptors = TransmissionEncryptors.getInstance();
        try {
            SecurityConfig.getInstance().initFrontSeed();
            SecurityConfig.getInstance().initSM4Key();
            String text = "用户 password";

            encryptors.setCurrentTransmissionEncryption(EncryptionMode.AES);
            String aes = encryptors.encrypt(text);
            assertNotEquals(text, aes);
            assertEquals(text, encryptors.decrypt(aes));

            encryptors.setCurrentTransmissionEncryption(EncryptionMode.SM4);
            String sm4 = encryptors.encrypt(text);
            assertNotEquals(aes, sm4);
            assertEquals(text, encryptors.decrypt(sm4));

            // only AES and SM4 serve transmission; a missing mode is refused, not thrown on
            assertNull(TransmissionEncryptionManager.getInstance().getEncryption(EncryptionMode.RSA));
            assertNull(TransmissionEncryptionManager.getInstance().getEncryption(null));
        } finally {
            SystemEncryptionManager.getInstance().restore();
            config.stop();
        }
    }
}
