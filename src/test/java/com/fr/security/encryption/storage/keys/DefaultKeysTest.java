package com.fr.security.encryption.storage.keys;

import com.fr.security.SecurityToolbox;
import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The default keys are joined from their three resources into a working pair; without the
 * resources there are no default keys, and the class still loads.
 */
public class DefaultKeysTest {

    @Test
    public void keysJoinFromTheResourcesAndMissingOnesLeaveNone() throws Exception {
        DefaultKeys keys = DefaultKeys.getInstance();
        String cipher = SecurityToolbox.encrypt("text", keys.getKey(DefaultKeys.RSA_PUB_KEY));
        assertEquals("text", SecurityToolbox.decrypt(cipher, keys.getKey(DefaultKeys.RSA_PRI_KEY)));
        assertEquals("text", SecurityToolbox.sm2Decrypt(SecurityToolbox.sm2Encrypt("text", keys.getKey(DefaultKeys.SM2_KEY)), keys.getKey(DefaultKeys.SM2_KEY)));

        URL classes = DefaultKeys.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader withoutKeys = new URLClassLoader(new URL[]{classes}, DefaultKeys.class.getClassLoader().getParent()) {
            @Override
            public URL getResource(String name) {
                return name.endsWith("/default") ? null : super.getResource(name);
            }
        }) {
            Object bare = Class.forName(DefaultKeys.class.getName(), true, withoutKeys).getMethod("getInstance").invoke(null);
            assertNull(bare.getClass().getMethod("getKey", String.class).invoke(bare, DefaultKeys.RSA_PUB_KEY));
        }
    }
}
