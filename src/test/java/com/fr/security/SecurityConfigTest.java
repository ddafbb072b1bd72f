package com.fr.security;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.module.Module;
import com.fr.stable.FileTypeInspector;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The security settings are stored in FineDB and read back after the program restarts over the
 * same home.
 */
public class SecurityConfigTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    private static Module config() {
        return new Module("config", Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator())));
    }

    @Test
    public void settingsSurviveARestart() {
        Module first = config();
        first.start();
        final String frontSeed;
        final String sm4Key;
        final String trustSeed;
        try {
            assertTrue(WebSecurityConfig.getInstance().isCacheControlEnabled());
            assertEquals(FileTypeInspector.WHITE_LIST, WebSecurityConfig.getInstance().getFileInspector());
            SecurityConfig.getInstance().initFrontSeed();
            SecurityConfig.getInstance().initSM4Key();
            Configurations.update(new WorkerAdaptor(WebSecurityConfig.class, SecurityConfig.class) {
                @Override
                public void run() {
                    WebSecurityConfig.getInstance().setCacheControlEnabled(false);
                    WebSecurityConfig.getInstance().setRateLimitCount(50);
                    SecurityConfig.getInstance().setPrivateSHA256Key("hmac key");
                }
            });
            frontSeed = SecurityConfig.getInstance().getFrontSeed();
            sm4Key = SecurityConfig.getInstance().getSM4Key();
            trustSeed = KeySecretSeedConfig.getInstance().getTrustSeed();
            assertEquals(16, frontSeed.length());
            assertEquals(32, sm4Key.length());
        } finally {
            first.stop();
        }

        Module second = config();
        second.start();
        try {
            assertFalse(WebSecurityConfig.getInstance().isCacheControlEnabled());
            assertEquals(50, WebSecurityConfig.getInstance().getRateLimitCount());
            assertEquals("hmac key", SecurityConfig.getInstance().getPrivateSHA256Key());
            SecurityConfig.getInstance().initFrontSeed();
            assertEquals(frontSeed, SecurityConfig.getInstance().getFrontSeed());
            assertEquals(sm4Key, SecurityConfig.getInstance().getSM4Key());
            assertEquals(trustSeed, KeySecretSeedConfig.getInstance().getTrustSeed());
        } finally {
            second.stop();
        }
    }
}
