package com.fr.security;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.security.encryption.storage.keys.impl.RSASecurityKey;
import com.fr.security.encryption.storage.keys.impl.SM2SecurityKey;
import com.fr.workspace.TemporaryHome;
import com.fr.workspace.WorkContext;
import com.fr.workspace.resource.WorkResource;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start derives the storage keys from the workspace's seed files, writing them on the first
 * start: the same seeds give the same keys again, other seeds other keys.
 */
public class SecuritySeedsActivatorTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private final SecuritySeedsActivator activator = new SecuritySeedsActivator();

    /**
     * The workspace's file service (the remote-workspace area sets it at the start), over the
     * home's files.
     */
    @Before
    public void useTheHomeFiles() {
        WorkContext.setWorkResource((WorkResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WorkResource.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "exist":
                    return ResourceIOUtils.exist((String) args[0]);
                case "readFully":
                    return ResourceIOUtils.readBytes((String) args[0]);
                case "write":
                    ResourceIOUtils.write((String) args[0], (byte[]) args[1]);
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }));
    }

    @After
    public void stop() {
        activator.stop();
        WorkContext.setWorkResource(null);
    }

    @Test
    public void sameSeedsGiveSameKeysAndOtherSeedsOtherKeys() throws Exception {
        RSASecurityKey rsa = RSASecurityKey.getInstance();
        SM2SecurityKey sm2 = SM2SecurityKey.getInstance();
        assertEquals(rsa.getDefaultDecodeKey(), rsa.getDecodeKey());

        activator.start();
        assertTrue(ResourceIOUtils.exist("config/default_gamma"));
        String rsaKey = rsa.getDecodeKey();
        String sm2Key = sm2.getDecodeKey();
        assertNotEquals(rsa.getDefaultDecodeKey(), rsaKey);
        assertNotEquals(sm2.getDefaultDecodeKey(), sm2Key);
        String cipher = SecurityToolbox.encrypt("text", rsa.getEncodeKey());
        assertEquals("text", SecurityToolbox.decrypt(cipher, rsaKey));
        assertEquals("text", SecurityToolbox.sm2Decrypt(SecurityToolbox.sm2Encrypt("text", sm2Key), sm2Key));

        activator.stop();
        assertEquals(rsa.getDefaultDecodeKey(), rsa.getDecodeKey());
        activator.start();
        assertEquals(rsaKey, rsa.getDecodeKey());
        assertEquals(sm2Key, sm2.getDecodeKey());

        activator.stop();
        ResourceIOUtils.write("config/default_beta", "another seed".getBytes());
        activator.start();
        assertNotEquals(rsaKey, rsa.getDecodeKey());
        assertNotEquals(sm2Key, sm2.getDecodeKey());
        // cipher text of the default keys still decrypts
        assertEquals("text", SecurityToolbox.decrypt(SecurityToolbox.defaultEncrypt("text"), rsa.getDecodeKey()));
    }

    @Test
    public void seedsAskedForGetThatManyBytes() {
        FineSecureRandom random = new FineSecureRandom(new byte[]{1, 2, 3});
        assertEquals(32, random.generateSeed(32).length);
    }
}
