package com.fr.security;

import com.fr.security.encryption.smx.SM4Util;
import com.fr.security.encryption.storage.keys.impl.SM2SecurityKey;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The static helpers give back their input or the published digests.
 */
public class SecurityToolboxTest {

    /** Longer than one RSA block (245 bytes) and not ASCII. */
    private static final String TEXT = "中文 text, " + new String(new char[300]).replace('\0', 'x');

    @Test
    public void rsaAesSm2Sm4AndBase64GiveBackTheirInput() throws Exception {
        KeyPair pair = SecurityToolbox.getKeyPair();
        String cipher = SecurityToolbox.encrypt(TEXT, SecurityToolbox.getPublicKey(pair));
        assertEquals(TEXT, SecurityToolbox.decrypt(cipher, SecurityToolbox.getPrivateKey(pair)));

        String aes = SecurityToolbox.aesEncrypt(TEXT, "0123456789abcdef");
        assertEquals(TEXT, SecurityToolbox.aesDecrypt(aes, "0123456789abcdef"));

        // the default key, then a key of another workspace
        assertEquals(TEXT, SecurityToolbox.sm2Decrypt(SecurityToolbox.sm2Encrypt(TEXT)));
        String other = SecurityToolbox.convertX509Key("3945208f7b2144b13f36e38ac6d39f95889393692860b51a42fb81ef4df7c5b8");
        String sm2 = SecurityToolbox.sm2Encrypt(TEXT, other);
        assertEquals(TEXT, SecurityToolbox.sm2Decrypt(sm2, other));
        assertNull(SecurityToolbox.sm2Decrypt(sm2, SM2SecurityKey.getInstance().getDecodeKey()));

        String key = SM4Util.generateKey();
        assertEquals(TEXT, SecurityToolbox.sm4Decrypt(SecurityToolbox.sm4Encrypt(TEXT, key), key));

        // long Base64 comes in lines, which the decoder skips
        byte[] bytes = TEXT.getBytes(StandardCharsets.UTF_8);
        String base64 = SecurityToolbox.byte2Base64(bytes);
        assertNotEquals(-1, base64.indexOf(System.lineSeparator()));
        assertArrayEquals(bytes, SecurityToolbox.base642Byte(base64));
    }

    @Test
    public void digestsAreThePublishedOnes() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SecurityToolbox.sha256("abc"));
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", SecurityToolbox.sm3Encrypt("abc"));
        // RFC 4231, test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                SecurityToolbox.sha256Hmac("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void sm2KeyWithAHighFirstByteConverts() throws Exception {
        String key = SecurityToolbox.convertX509Key("c945208f7b2144b13f36e38ac6d39f95889393692860b51a42fb81ef4df7c5b8");
        assertEquals(TEXT, SecurityToolbox.sm2Decrypt(SecurityToolbox.sm2Encrypt(TEXT, key), key));
    }
}
