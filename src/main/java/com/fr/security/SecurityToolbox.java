/*
 * Static helpers that turn strings and bytes into RSA, AES, SM2 and SM4 ciphertext and into
 * SHA-256, HmacSHA256 and SM3 hex digests, with base64 as the text form of both ciphertext and
 * keys. String methods encode text as UTF-8, hand the bytes to a byte-level method and
 * base64-encode the result, and decryption runs the same steps in reverse. When no key is passed,
 * keys come from SecurityConfig, RSASecurityKey or SM2SecurityKey. Many failures are logged and
 * turned into null, the unchanged input or an empty string rather than thrown. The private
 * decryptWithException methods and the public *WithException methods throw instead, so the string
 * decrypt methods can retry with the default key.
 */
package com.fr.security;

import com.fr.log.FineLoggerFactory;
import com.fr.security.encryption.smx.BCECUtil;
import com.fr.security.encryption.smx.SM2Util;
import com.fr.security.encryption.smx.SM3Util;
import com.fr.security.encryption.smx.SM4Util;
import com.fr.security.encryption.storage.keys.impl.RSASecurityKey;
import com.fr.security.encryption.storage.keys.impl.SM2SecurityKey;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption, decryption and hashing helpers: RSA, AES, SHA-256, HmacSHA256 and SM2/SM3/SM4.
 * RSA keys are base64 encoded X.509 (public) and PKCS#8 (private) keys, 2048 bits when generated here.
 */
public class SecurityToolbox {
    /**
     * Largest plaintext per RSA block: a 2048-bit key gives 256-byte blocks, and PKCS#1 v1.5
     * padding, the JCE default for "RSA", uses 11 of those bytes, so 256 - 11 = 245.
     */
    private static final int FRAGMENT_LENGTH = 245;
    /**
     * Ciphertext block size of a 2048-bit RSA key; every fragment written by dealEncryptFragment
     * is exactly this long.
     */
    private static final int FRAGMENT_LENGTH_DECRYPT = 256;
    /**
     * 16 bytes gives an AES-128 key.
     */
    private static final int AES_KEY_LENGTH = 16;

    public static SecretKey getPrivateSHA256TokenKey() {
        try {
            // The UTF-8 bytes of the configured token key string are used directly as HMAC key
            // material, with no hashing or length check.
            return new SecretKeySpec(SecurityConfig.getInstance().getPrivateSHA256TokenKey().getBytes("UTF-8"), "HmacSHA256");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String charSequence) {
        // Goes through encrypt(String, String), so an empty configured public key falls back to
        // the default encode key.
        return encrypt(charSequence, SecurityConfig.getInstance().getPublicKey());
    }

    /**
     * Encryption method with default encoding key
     *
     * @param data string
     * @return ciphertext
     */
    public static String defaultEncrypt(String data) {
        return encrypt(data, RSASecurityKey.getInstance().getDefaultEncodeKey());
    }

    public static String encrypt(String charSequence, String encodeKey) {
        // A null or empty key selects the default encode key instead of failing.
        if (StringUtils.isEmpty(encodeKey)) {
            return encrypt(charSequence, string2PublicKey(RSASecurityKey.getInstance().getDefaultEncodeKey()));
        }
        return encrypt(charSequence, string2PublicKey(encodeKey));
    }

    /**
     * encryption method, result is base64 encoded
     *
     * @param pubKey key
     * @param data   Data to encrypt
     * @return ciphertext
     */
    public static String encrypt(String data, Key pubKey) {
        // Null or empty input is returned as is, so "" encrypts to "" and never reaches the
        // cipher.
        if (StringUtils.isEmpty(data)) {
            return data;
        }
        // The chain is UTF-8 bytes, then 245-byte RSA fragments, then base64 of the joined blocks.
        return byte2Base64(encrypt(data.getBytes(StandardCharsets.UTF_8), pubKey));
    }

    public static String decrypt(String charSequence) {
        return decrypt(charSequence, SecurityConfig.getInstance().getPrivateKey());
    }

    /**
     * The decryption method with the default decryption key
     *
     * @param data 密文
     * @return 明文
     */
    public static String defaultDecrypt(String data) {
        return decrypt(data, RSASecurityKey.getInstance().getDefaultDecodeKey());
    }

    /**
     * decryption method
     *
     * @param privateKey String
     * @param data       encrypted data
     * @return String
     */

    public static String decrypt(String data, String privateKey) {
        if (StringUtils.isEmpty(data)) {
            return data;
        } else if (StringUtils.isEmpty(privateKey) || StringUtils.equals(privateKey, RSASecurityKey.getInstance().getDecodeKey())) {
            try {
                // Decrypt with the configured private key first, not with the default one
                return decryptWithException(data, string2PrivateKey(RSASecurityKey.getInstance().getDecodeKey()));
            } catch (Exception e) {
                // The default decode key is tried only when the active key was loaded from a file,
                // so data encrypted under the default key still decrypts after a file key has
                // replaced it.
                if (RSASecurityKey.getInstance().isLoadedFromFile()) {
                    try {
                        return decryptWithException(data, string2PrivateKey(RSASecurityKey.getInstance().getDefaultDecodeKey()));
                    } catch (Exception inner) {
                        // The default key failed too; report the original exception
                    }
                }
                // The first exception is the one logged, whether or not the retry ran.
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
                FineLoggerFactory.getLogger().error("Decrypt failed:" + e.getMessage());
                return null;
            }
        } else {
            // If the key string can't be parsed, string2PrivateKey gives null, cipher init then
            // throws, and decrypt(String, Key) logs it and returns null.
            return decrypt(data, string2PrivateKey(privateKey));
        }
    }

    /**
     * decrypt algorithm
     *
     * @param priKey private key
     * @param data   encrypted data
     * @return String plaintext data
     */
    public static String decrypt(String data, Key priKey) {
        try {
            return decryptWithException(data, priKey);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            FineLoggerFactory.getLogger().error("Decrypt failed:" + e.getMessage());
        }
        return null;
    }

    /**
     * Throws instead of logging so that decrypt(String, String) can catch the failure and retry
     * with the default key.
     */
    private static String decryptWithException(String data, Key priKey) throws Exception {
        if (StringUtils.isEmpty(data)) {
            return data;
        }
        // Reverses encrypt(String, Key): base64 decode, RSA decrypt in 256-byte blocks, then read
        // the bytes as UTF-8.
        return new String(decryptWithException(base642Byte(data), priKey), StandardCharsets.UTF_8);
    }

    /**
     * encryption algorithm
     *
     * @param bytes Data to encrypt
     * @return byte[]
     */
    public static byte[] encrypt(byte[] bytes) {
        // Uses only the configured public key, with no fallback to the default key as the String
        // overloads have.
        return encrypt(bytes, string2PublicKey(SecurityConfig.getInstance().getPublicKey()));
    }

    public static byte[] encrypt(byte[] bytes, Key publicKey) {
        // Null or empty input is returned unchanged, before any cipher is created.
        if (ArrayUtils.isEmpty(bytes)) {
            return bytes;

        } else {
            try {
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return dealEncryptFragment(bytes, cipher);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
                FineLoggerFactory.getLogger().error("Encrypt failed:" + e.getMessage());
                // Callers get null on any cipher or key failure, including a null key.
                return null;
            }
        }
    }

    private static byte[] dealEncryptFragment(byte[] byteData, Cipher cipher) throws IllegalBlockSizeException, BadPaddingException {
        byte[] resByteAll = new byte[0];
        // Each fragment is padded and enciphered on its own. For example, 500 bytes split at 245
        // gives fragments of 245, 245 and 10 bytes, each becoming a 256-byte block with a 2048-bit
        // key, 768 bytes in all.
        for (int i = 0; i < byteData.length; i += FRAGMENT_LENGTH) {
            byte[] tempByte = ArrayUtils.subarray(byteData, i, i + FRAGMENT_LENGTH);
            byte[] doFinalByte = cipher.doFinal(tempByte);
            resByteAll = ArrayUtils.addAll(resByteAll, doFinalByte);
        }
        return resByteAll;
    }

    /**
     * decryption algorithm
     *
     * @param data encrypted data
     * @return byte[]
     */
    public static byte[] decrypt(byte[] data) {
        // Null or empty data returns before the configured private key is parsed.
        if (ArrayUtils.isEmpty(data)) {
            return data;

        } else {
            return decrypt(data, string2PrivateKey(SecurityConfig.getInstance().getPrivateKey()));
        }
    }

    /**
     * decryption algorithm
     *
     * @param priKey private key
     * @param data   encrypted data
     * @return byte[] plaintext
     */
    public static byte[] decrypt(byte[] data, Key priKey) {
        try {
            return decryptWithException(data, priKey);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            FineLoggerFactory.getLogger().error("Decrypt failed:" + e.getMessage());
        }
        return null;
    }

    /**
     * Throws rather than logging so the string-level fallback can catch the failure.
     */
    private static byte[] decryptWithException(byte[] data, Key priKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        return dealDecryptFragment(data, cipher);
    }

    private static byte[] dealDecryptFragment(byte[] byteData, Cipher cipher) throws IllegalBlockSizeException, BadPaddingException {
        byte[] resByteAll = new byte[0];
        // Input must be whole 256-byte blocks as written by dealEncryptFragment; a block cut at
        // the wrong place makes doFinal throw, and the public callers turn that into null.
        for (int i = 0; i < byteData.length; i += FRAGMENT_LENGTH_DECRYPT) {
            byte[] tempByte = ArrayUtils.subarray(byteData, i, i + FRAGMENT_LENGTH_DECRYPT);
            byte[] doFinalByte = cipher.doFinal(tempByte);
            resByteAll = ArrayUtils.addAll(resByteAll, doFinalByte);
        }
        return resByteAll;
    }

    /**
     * Using SHA256 one-way hashing algorithm to calculate the fingerprint as a lowercase hex string
     *
     * @param passWord String
     * @return String
     */
    public static String sha256(String passWord) {
        // Null or empty input is returned unhashed.
        if (StringUtils.isEmpty(passWord)) {
            return passWord;
        }
        try {
            // A SHA-256 digest is 32 bytes, so the result is a 64-character lowercase hex string.
            return byteArrayToHexString(sha256(passWord.getBytes("UTF-8")));

        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return passWord;
        }
    }

    /**
     * Using SHA256 one-way hashing algorithm to calculate the fingerprint; the input is returned on failure
     *
     * @param passWordBytes byte[]
     * @return byte[]
     */
    private static byte[] sha256(byte[] passWordBytes) {
        if (passWordBytes == null || ArrayUtils.isEmpty(passWordBytes)) {
            return passWordBytes;
        }
        try {
            MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
            sha256Digest.update(passWordBytes);
            return sha256Digest.digest();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            FineLoggerFactory.getLogger().error("SHA256 hash failed:" + e.getMessage());
            // On failure the unhashed input bytes are returned rather than null.
            return passWordBytes;
        }

    }

    public static String sha256Hmac(String passWord) {
        // The key is the configured SHA-256 private key, not the token key used by
        // getPrivateSHA256TokenKey.
        return sha256Hmac(passWord, SecurityConfig.getInstance().getPrivateSHA256Key());
    }

    /**
     * Using SHA256Hmac one-way hashing algorithm to calculate the fingerprint
     *
     * @param passWord input string
     * @param hmacKey  Hmac key
     * @return SHA256 hash value as lowercase hex, empty on failure
     */
    public static String sha256Hmac(String passWord, String hmacKey) {
        // Stays empty if anything below throws, including a null passWord or hmacKey, which fail
        // inside the try.
        String res = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");

            SecretKey messageAuthenticationCodeKey =
                    new SecretKeySpec(hmacKey.getBytes("UTF-8"), "HmacSHA256");
            mac.init(messageAuthenticationCodeKey);
            // The 32-byte MAC becomes 64 lowercase hex characters.
            res = byteArrayToHexString(mac.doFinal(passWord.getBytes("UTF-8")));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            FineLoggerFactory.getLogger().error("SHA256Hmac failed:" + e.getMessage());
        }
        return res;
    }

    public static String byteArrayToHexString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        // A null array gives an empty string.
        for (int i = 0; data != null && i < data.length; i++) {
            // Masking makes negative bytes non-negative. Byte -1 becomes 255 and then "ff";
            // without the mask toHexString would give "ffffffff".
            int v = data[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single digits are left-padded so each byte takes two characters: byte 10 gives "a",
            // written as "0a".
            if (hv.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toLowerCase();
    }

    /**
     * Generate a matched key pair
     *
     * @return KeyPair
     * @throws Exception
     */
    public static KeyPair getKeyPair() throws Exception {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        // 2048 bits is the key size the fragment constants assume.
        keyGen.initialize(2048);
        return keyGen.generateKeyPair();
    }

    public static String getPublicKey(KeyPair keyPair) {
        // getEncoded gives the X.509 SubjectPublicKeyInfo form, which string2PublicKey reads back.
        byte[] publicKey = keyPair.getPublic().getEncoded();
        return byte2Base64(publicKey);
    }

    public static String getPrivateKey(KeyPair keyPair) {
        // getEncoded gives the PKCS#8 form, which string2PrivateKey reads back.
        byte[] privatekey = keyPair.getPrivate().getEncoded();
        return byte2Base64(privatekey);
    }

    /**
     * Returns null after logging if the text isn't base64 of an X.509 RSA public key; encrypt then
     * fails when it inits the cipher with that null key.
     */
    public static PublicKey string2PublicKey(String str) {
        try {
            byte[] keyBytes = base642Byte(str);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null after logging if the text isn't base64 of a PKCS#8 RSA private key.
     */
    public static PrivateKey string2PrivateKey(String str) {
        try {
            byte[] keyBytes = base642Byte(str);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
        return null;
    }

    public static String byte2Base64(byte[] bytes) {
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(bytes);
    }


    public static byte[] base642Byte(String base64Key) throws IOException {
        BASE64Decoder decoder = new BASE64Decoder();
        return decoder.decodeBuffer(base64Key);
    }


    public static String aesEncrypt(String content, String clientId) {
        // Runs outside the try, but getAesKey catches its own errors and returns null, so a null
        // clientId fails at cipher init and the method returns null.
        Key aesKey = getAesKey(clientId);
        try {
            // For "AES" the standard JCE provider uses ECB with PKCS#5 padding and no IV, so the
            // same content and clientId always give the same ciphertext, and aesDecrypt needs
            // nothing but the clientId.
            Cipher aesCipher = Cipher.getInstance("AES");
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);
            // Removes platform line separators from the base64 text so the result is a single
            // line; the RSA and SM methods don't do this.
            return byte2Base64(aesCipher.doFinal(content.getBytes("UTF-8"))).replaceAll(SystemUtils.LINE_SEPARATOR, "");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static String aesDecrypt(String content, String clientId) {
        try {
            Key aesKey = getAesKey(clientId);
            Cipher aesCipher = Cipher.getInstance("AES");
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey);
            // Base64 is decoded before decryption, so content must be exactly what aesEncrypt
            // returned, with or without line breaks removed.
            byte[] decodeBytes = aesCipher.doFinal(base642Byte(content));
            return new String(decodeBytes, "UTF-8");

        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static Key getAesKey(String clientId) {
        Key aesKey;
        try {
            byte[] k = clientId.getBytes("UTF-8");
            // The key is the first 16 UTF-8 bytes of clientId, with zero bytes filling the rest.
            // For example, "abc" gives its 3 bytes followed by 13 zeros, and two ids that share
            // their first 16 bytes give the same key.
            byte[] byteKeySpec = new byte[AES_KEY_LENGTH];
            // avoid byte length is not enough
            for (int i = 0; i < k.length && i < byteKeySpec.length; i++) {
                byteKeySpec[i] = k[i];
            }
            aesKey = new SecretKeySpec(byteKeySpec, "AES");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
        return aesKey;
    }

    public static String sm2Encrypt(String content) {
        // SM2 encryption here takes the private decode key and derives the public key from it.
        return sm2Encrypt(content, SM2SecurityKey.getInstance().getDecodeKey());
    }

    public static String sm2Encrypt(String content, String decodeKey) {
        try {
            return sm2EncryptWithException(content, decodeKey);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            FineLoggerFactory.getLogger().error("Decrypt failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * The key string is base64 of hex text of a SEC1-encoded EC private key: it is base64-decoded,
     * read as UTF-8, hex-decoded and parsed into key parameters, and the ciphertext is returned as
     * base64.
     */
    public static String sm2EncryptWithException(String content, String decodeKey) throws InvalidCipherTextException, IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        // Null or empty content is returned unchanged.
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        // The public key is derived from the given private key
        return byte2Base64(SM2Util.encrypt(BCECUtil.buildECPublicKeyByPrivateKey(BCECUtil.convertSEC1ToECPrivateKey(ByteUtils.fromHexString(new String(base642Byte(decodeKey), StandardCharsets.UTF_8)))), content.getBytes(StandardCharsets.UTF_8)));
    }

    public static String sm2Decrypt(String content) {
        return sm2Decrypt(content, SM2SecurityKey.getInstance().getDecodeKey());
    }

    public static String sm2Decrypt(String content, String decodeKey) {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        ECPrivateKeyParameters privateKeyParameters = null;

        // Same choice as the RSA decrypt: a null or empty key, or one equal to the configured key,
        // gets the fallback path.
        if (StringUtils.isEmpty(decodeKey) || StringUtils.equals(decodeKey, SM2SecurityKey.getInstance().getDecodeKey())) {
            try {
                privateKeyParameters = key2ECPrivateKeyParameters(SM2SecurityKey.getInstance().getDecodeKey());
                return sm2DecryptWithException(content, privateKeyParameters);
            } catch (Exception e) {
                // Retries with the default SM2 key only when the active key was loaded from a
                // file; on this path failures return null without being logged.
                if (SM2SecurityKey.getInstance().isLoadedFromFile()) {
                    try {
                        privateKeyParameters = key2ECPrivateKeyParameters(SM2SecurityKey.getInstance().getDefaultDecodeKey());
                        return sm2DecryptWithException(content, privateKeyParameters);
                    } catch (Exception inner) {
                        return null;
                    }
                } else {
                    return null;

                }

            }
        } else {
            // An unparsable key gives null here, and the overload below returns null for it.
            privateKeyParameters = key2ECPrivateKeyParameters(decodeKey);
            return sm2Decrypt(content, privateKeyParameters);

        }
    }

    public static String sm2Decrypt(String content, ECPrivateKeyParameters decodeKey) {
        if (decodeKey == null) {
            return null;
        }
        try {
            return sm2DecryptWithException(content, decodeKey);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            FineLoggerFactory.getLogger().error("Decrypt failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * Base64-decodes content and decrypts it with SM2Util; there is no empty check here, unlike
     * sm2Decrypt(String, String).
     */
    public static String sm2DecryptWithException(String content, ECPrivateKeyParameters decodeKey) throws IOException, InvalidCipherTextException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        return new String(SM2Util.decrypt(decodeKey, base642Byte(content)), StandardCharsets.UTF_8);
    }

    public static ECPrivateKeyParameters key2ECPrivateKeyParameters(String decodeKey) {
        try {
            // Reads the same base64-of-hex SEC1 format that convertX509Key writes; on any failure
            // it logs and returns null.
            return BCECUtil.convertSEC1ToECPrivateKey(ByteUtils.fromHexString(new String(base642Byte(decodeKey), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            return null;
        }
    }

    public static String sm3Encrypt(String passWord) {
        // Null or empty input is returned unhashed, as in sha256.
        if (StringUtils.isEmpty(passWord)) {
            return passWord;
        }
        try {
            // SM3 produces a 256-bit digest, so the result is 64 lowercase hex characters.
            return byteArrayToHexString(SM3Util.hash(passWord.getBytes("UTF-8")));

        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return passWord;
        }
    }

    public static String sm4Encrypt(String content, String key) {
        // SM4Util's ECB method does the encryption; this method only base64-encodes its output.
        return byte2Base64(SM4Util.encryptData_ECB(content, key));
    }

    public static String sm4Decrypt(String content, String key) {
        // SM4Util's ECB method does the decryption, and the bytes it returns are read as UTF-8.
        return new String(SM4Util.decryptData_ECB(content, key), StandardCharsets.UTF_8);
    }


    public static String convertX509Key(String privateKey) throws IOException {
        // The hex text is a raw private scalar, read as a positive number because the sign
        // argument is 1.
        BigInteger keyInteger = new BigInteger(1, ByteUtils.fromHexString(privateKey));

        ECPrivateKeyParameters privateKeyParameters = new ECPrivateKeyParameters(keyInteger, SM2Util.DOMAIN_PARAMS);
        // The key is placed on the SM2 curve and SEC1-encoded together with its derived public
        // key. That encoding becomes hex text, then ASCII bytes, then base64, which is the format
        // key2ECPrivateKeyParameters and sm2EncryptWithException read.
        return byte2Base64(ByteUtils.toHexString(BCECUtil.convertECPrivateKeyToSEC1(privateKeyParameters, BCECUtil.buildECPublicKeyByPrivateKey(privateKeyParameters))).getBytes());
    }

}
