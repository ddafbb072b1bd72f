package com.fr.security;

import com.fr.config.Configuration;
import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.config.holder.ConfigChangeListener;
import com.fr.invoke.Reflect;
import com.fr.module.Module;
import com.fr.transaction.ValidateProxy;
import com.fr.workspace.TemporaryHome;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.SignatureException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Tokens signed with the workspace's default key (kept in KeySecretSeedConfig) and with a given key
 * parse back with what was put in; expired and tampered tokens are told apart from valid ones.
 */
public class JwtUtilsTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    private static Module config;

    @BeforeClass
    public static void startConfig() {
        config = new Module("config", java.util.Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator())));
        config.start();
    }

    @AfterClass
    public static void stopConfig() {
        config.stop();
    }

    @Test
    public void defaultKeyTokensParseBackAndExpiredOrTamperedOnesAreTold() {
        final AtomicInteger seedChanges = new AtomicInteger();
        ValidateProxy.getInstance().getValidateManager().registerListener(new ConfigChangeListener() {
            @Override
            public boolean accept(Class<? extends Configuration> configClass) {
                return configClass == KeySecretSeedConfig.class;
            }

            @Override
            public void change() {
                seedChanges.incrementAndGet();
            }
        });
        String jwt = JwtUtils.createDefaultJWT("alice", "designer", 60000);
        // the key made on first use is stored as a change of the setting
        assertEquals(1, seedChanges.get());
        assertNotNull(KeySecretSeedConfig.getInstance().getSeed());

        Claims claims = JwtUtils.parseJWT(jwt);
        assertEquals("alice", claims.getSubject());
        assertEquals("designer", claims.get("description"));
        assertEquals(Reflect.on(JwtUtils.class).field("ISSUER").<String>get(), claims.getIssuer());
        assertFalse(JwtUtils.checkJWTExpired(jwt));
        assertFalse(JwtUtils.checkJWTExpired(JwtUtils.createDefaultJWT("bob")));

        assertTrue(JwtUtils.checkJWTExpired(JwtUtils.createDefaultJWT("alice", "designer", -1000)));

        String tampered = jwt.substring(0, jwt.lastIndexOf('.') + 1) + "AAAA" + jwt.substring(jwt.lastIndexOf('.') + 5);
        assertNull(JwtUtils.parseJWT(tampered).getSubject());
        assertTrue(JwtUtils.checkJWTExpired(tampered));
        try {
            JwtUtils.parseJWTWithExp(tampered);
            fail();
        } catch (SignatureException expected) {
        }
    }

    @Test
    public void tokensOfAGivenKeyKeepTheirClaimsIssuerAndExpiry() {
        String key = SecurityToolbox.byte2Base64("a key of thirty-two bytes or so!".getBytes());
        String jwt = JwtUtils.createVariedJWT(key, 60000, Collections.<String, Object>singletonMap("user", "张三"));
        Claims claims = JwtUtils.parseJWT(jwt, key);
        assertEquals("张三", claims.get("user"));
        assertEquals(Reflect.on(JwtUtils.class).field("ISSUER").<String>get(), claims.getIssuer());
        assertNotNull(claims.get("exp"));
        assertFalse(JwtUtils.checkJWTExpired(jwt, key));
        assertTrue(JwtUtils.checkJWTExpired(JwtUtils.createVariedJWT(key, -1000, Collections.<String, Object>singletonMap("user", "x")), key));
        assertTrue(JwtUtils.parseJWT(jwt, SecurityToolbox.byte2Base64("another key of thirty-two bytes!".getBytes())).isEmpty());
    }
}
