package com.fr.security.encryption.storage.trigger;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.module.Module;
import com.fr.security.encryption.SystemEncryptionManager;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.storage.StorageEncryptors;
import com.fr.workspace.TemporaryHome;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A change of the storage mode re-encrypts the stored texts of the registered triggers' scenes; a
 * scene that cannot be converted keeps its text and is reported.
 */
public class EncryptionTriggerManagerTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    @Test
    public void updateReEncryptsTheScenes() {
        Module config = new Module("config", Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator())));
        config.start();
        try {
            final Scene first = new Scene(StorageEncryptors.getInstance().encrypt("first"));
            final Scene second = new Scene(StorageEncryptors.getInstance().encrypt("second"));
            final int[] afters = new int[1];
            EncryptionTriggerManager manager = EncryptionTriggerManager.getInstance();
            manager.register(new EncryptionTrigger() {
                @Override
                public List<EncryptionScene> getEncryptionSceneList() {
                    return Arrays.<EncryptionScene>asList(first, second);
                }

                @Override
                public void after() {
                    afters[0]++;
                }

                @Override
                public String errorLogInfo() {
                    return "test scenes";
                }
            });
            assertNull(manager.update(EncryptionMode.RSA, EncryptionMode.SM2));
            assertEquals(1, afters[0]);
            StorageEncryptors.getInstance().setCurrentEncryptionMode(EncryptionMode.SM2);
            assertEquals("first", StorageEncryptors.getInstance().decrypt(first.text));
            assertEquals("second", StorageEncryptors.getInstance().decrypt(second.text));

            // the texts are SM2 now, so reading them as RSA fails
            String sm2 = second.text;
            assertNotNull(manager.update(EncryptionMode.RSA, EncryptionMode.SM2));
            assertEquals(sm2, second.text);
            assertEquals(1, afters[0]);
        } finally {
            SystemEncryptionManager.getInstance().restore();
            config.stop();
        }
    }

    private static class Scene implements EncryptionScene {

        private String text;

        Scene(String text) {
            this.text = text;
        }

        @Override
        public String getOriginCipherText() {
            return text;
        }

        @Override
        public void setNewCipherText(String newCipherText) {
            text = newCipherText;
        }
    }
}
