/*
 * Keeps persistent security settings, RSA, SM2 and SHA256 keys, token keys, a front seed, an SM4
 * key and a map of file seeds, each in a configuration holder. The RSA and SM2 holders default to
 * keys from their key singletons, while frontSeed and sm4Key start empty and are filled on demand
 * by initFrontSeed and initSM4Key. Those init methods and initFileSeeds write through
 * Configurations.update with a worker bound to this class. clone swaps every holder for its clone,
 * so a new field must be added there too.
 */
package com.fr.security;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;
import com.fr.security.encryption.smx.SM4Util;
import com.fr.security.encryption.storage.keys.impl.RSASecurityKey;
import com.fr.security.encryption.storage.keys.impl.SM2SecurityKey;
import com.fr.stable.StringUtils;
import org.apache.commons.collections4.MapUtils;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SecurityConfig extends DefaultConfiguration {

    /**
     * Cached instance that getInstance returns when set.
     */
    private static volatile SecurityConfig config = null;

    /**
     * Nested holder class, so by class-initialization rules the SecureRandom is built only when
     * initFrontSeed's worker first touches it.
     */
    private static class Holder {
        static final SecureRandom numberGenerator = new SecureRandom();
    }

    public static SecurityConfig getInstance() {
        if (config == null) {
            // While the cached field is null, every call asks ConfigContext without storing the
            // result.
            return ConfigContext.getConfigInstance(SecurityConfig.class);
        }

        return config;
    }

    /**
     * 服务商密钥
     */
    @Identifier("privateKey")
    private Conf<String> privateKey = Holders.simple(RSASecurityKey.getInstance().getDecodeKey());

    /**
     * 外部公钥
     */
    @Identifier("publicKey")
    private Conf<String> publicKey = Holders.simple(RSASecurityKey.getInstance().getEncodeKey());

    /**
     * 国密公钥
     */
    @Identifier("sm2Key")
    private Conf<String> sm2Key = Holders.simple(SM2SecurityKey.getInstance().getEncodeKey());

    /**
     * 系统私钥
     */
    @Identifier("privateSHA256Key")
    private Conf<String> privateSHA256Key = Holders.simple("YOUR_PRIVATE_SHA256_KEY");

    /**
     * SHA256 Token Key
     */
    @Identifier("privateSHA256TokenKey")
    private Conf<String> privateSHA256TokenKey = Holders.simple(null);

    /**
     * Link SHA256 Token Key
     */
    @Identifier("publicLinkTokenKey")
    private Conf<String> publicLinkTokenKey = Holders.simple(null);

    /**
     * 登录信息种子
     */
    @Identifier("frontSeed")
    private Conf<String> frontSeed = Holders.simple("");

    /**
     * SM4算法密钥
     */
    @Identifier("sm4Key")
    private Conf<String> sm4Key = Holders.simple("");

    /**
     * 报表和文件模板的密钥种子
     */
    @Identifier("fileSeeds")
    private MapConf<Map<String, String>> fileSeeds = Holders.map(new HashMap<String, String>(), String.class, String.class);


    /**
     * 获取私钥
     *
     * @return privateKey
     */
    public String getPrivateKey() {
        return this.privateKey.get();
    }

    /**
     * 设置私钥
     *
     * @param privateKey 私钥
     */
    public void setPrivateKey(String privateKey) {
        this.privateKey.set(privateKey);
    }

    /**
     * 获取公钥
     *
     * @return publicKey
     */
    public String getPublicKey() {
        return this.publicKey.get();
    }

    /**
     * 设置公钥
     *
     * @param pKey 公钥
     */
    public void setPublicKey(String pKey) {
        publicKey.set(pKey);
    }

    public String getSm2Key() {
        return sm2Key.get();
    }

    public void setSm2Key(String sm2Key) {
        this.sm2Key.set(sm2Key);
    }

    /**
     * 获取SHA256 KEY
     *
     * @return key
     */
    public String getPrivateSHA256Key() {
        // Returns the literal default until a key is stored.
        return this.privateSHA256Key.get();
    }

    /**
     * 设置SHA256 KEY
     *
     * @param key SHA256 KEY
     */
    public void setPrivateSHA256Key(String key) {
        this.privateSHA256Key.set(key);
    }

    /**
     * 获取SHA256 Token KEY
     *
     * @return key
     */
    public String getPrivateSHA256TokenKey() {
        // Null until a key is set, because the holder defaults to null.
        return this.privateSHA256TokenKey.get();
    }

    /**
     * 设置SHA256 Token KEY
     *
     * @param key SHA256 Token KEY
     */
    public void setPrivateSHA256TokenKey(String key) {
        this.privateSHA256TokenKey.set(key);
    }

    /**
     * 获取Link SHA256 Token KEY
     *
     * @return key
     */
    public String getPublicLinkTokenKey() {
        // Also null until a key is set.
        return this.publicLinkTokenKey.get();
    }

    /**
     * 设置Link SHA256 Token KEY
     *
     * @param key Link SHA256 Token KEY
     */
    public void setPublicLinkTokenKey(String key) {
        this.publicLinkTokenKey.set(key);
    }

    /**
     * 获取登录信息种子
     *
     * @return seed
     */
    public String getFrontSeed() {
        return this.frontSeed.get();
    }

    public byte[] getFrontSeedBytes() {
        // Decodes the hex text back to bytes; after initFrontSeed that is 16 hex characters giving
        // 8 bytes, so call initFrontSeed first.
        return ByteUtils.fromHexString(this.frontSeed.get());
    }

    /**
     * 设置登录信息种子
     *
     * @param seed 登录信息种子
     */
    public void setFrontSeed(String seed) {
        this.frontSeed.set(seed);
    }

    public String getSM4Key() {
        // Holds the key text from SM4Util.generateKey once initSM4Key has run.
        return this.sm4Key.get();
    }

    public void setSM4Key(String sm4Key) {
        this.sm4Key.set(sm4Key);
    }

    /**
     * 懒加载
     */
    public void initFrontSeed() {
        // The emptiness test runs before the update, so a seed already set is never replaced.
        if (StringUtils.isEmpty(this.frontSeed.get())) {
            Configurations.update(new WorkerAdaptor(SecurityConfig.class) {
                @Override
                public void run() {
                    SecureRandom sr = Holder.numberGenerator;
                    byte[] bytes = new byte[8];
                    // 8 random bytes are stored as 16 hex characters, which getFrontSeedBytes
                    // turns back into the same 8 bytes.
                    sr.nextBytes(bytes);
                    setFrontSeed(ByteUtils.toHexString(bytes));
                }
            });
        }
    }

    /**
     * 懒加载
     */
    public void initSM4Key() {
        // Generates the SM4 key only while the stored one is empty; an existing key is kept.
        if (StringUtils.isEmpty(this.sm4Key.get())) {
            Configurations.update(new WorkerAdaptor(SecurityConfig.class) {
                @Override
                public void run() {
                    setSM4Key(SM4Util.generateKey());
                }
            });
        }
    }

    public void initFileSeeds(final Map<String, String> seeds) {
        Configurations.update(new WorkerAdaptor(SecurityConfig.class) {
            @Override
            public void run() {
                // The test runs inside the worker, so the first non-empty map is kept and later
                // calls change nothing; an empty argument leaves the test true for the next call.
                if (MapUtils.isEmpty(fileSeeds.get())) {
                    fileSeeds.set(seeds);
                }
            }
        });
    }

    public int getDefaultSeedLength() {
        // Fixed at 16, not read from configuration.
        return 16;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SecurityConfig securityConfig = (SecurityConfig) super.clone();
        // Each holder is replaced with the result of its own clone(); a field left out here would
        // keep the reference that super.clone() gave the copy.
        securityConfig.privateKey = (Conf<String>) this.privateKey.clone();
        securityConfig.publicKey = (Conf<String>) this.publicKey.clone();
        securityConfig.sm2Key = (Conf<String>) this.sm2Key.clone();
        securityConfig.privateSHA256Key = (Conf<String>) this.privateSHA256Key.clone();
        securityConfig.privateSHA256TokenKey = (Conf<String>) this.privateSHA256TokenKey.clone();
        securityConfig.publicLinkTokenKey = (Conf<String>) this.publicLinkTokenKey.clone();
        securityConfig.frontSeed = (Conf<String>) this.frontSeed.clone();
        securityConfig.sm4Key = (Conf<String>) this.sm4Key.clone();
        // fileSeeds is a MapConf, so it takes its own cast.
        securityConfig.fileSeeds = (MapConf<Map<String, String>>) this.fileSeeds.clone();
        return securityConfig;
    }

}
