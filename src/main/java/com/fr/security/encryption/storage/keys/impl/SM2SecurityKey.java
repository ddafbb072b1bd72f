/*
 * Holds the single SM2 key string used for storage encryption in one shared instance, starting
 * from the built-in default. When the seed file yields bytes, init generates an SM2 key pair from
 * a random source seeded with them. It packs the private key together with its public point into a
 * SEC1 structure and stores that as Base64 text. Encode and decode both return this same string.
 * On failure, or through reset, the default comes back, the file flag drops and the seed loader is
 * cleared.
 */
package com.fr.security.encryption.storage.keys.impl;

import com.fr.log.FineLoggerFactory;
import com.fr.security.FineSecureRandom;
import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.smx.BCECUtil;
import com.fr.security.encryption.smx.SM2Util;
import com.fr.security.encryption.storage.keys.DefaultKeys;
import com.fr.security.encryption.storage.keys.LoadSeedSecurityKey;
import com.fr.security.encryption.storage.keys.SecurityKeys;
import com.fr.stable.ArrayUtils;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

import java.security.KeyPair;

/**
 * 存储加密SM2密钥
 */
public class SM2SecurityKey implements SecurityKeys {
    private String key = getDefaultEncodeKey();
    private boolean useFileSeeds = false;

    public static SM2SecurityKey getInstance() {
        return instance;
    }

    public boolean isLoadedFromFile() {
        return useFileSeeds;
    }

    private static SM2SecurityKey instance = new SM2SecurityKey();

    private SM2SecurityKey() {

    }

    @Override
    public void init() {
        byte[] loadedSeeds = LoadSeedSecurityKey.getInstance().loadSeedFile();
        if (ArrayUtils.isNotEmpty(loadedSeeds)) {
            try {
                FineSecureRandom random = new FineSecureRandom(loadedSeeds);
                KeyPair keyPair = BCECUtil.generateKeyPair(SM2Util.DOMAIN_PARAMS, random);
                // The SEC1 bytes are built from both the private and the public parameters of the
                // generated pair, so the one stored string serves both getters.
                byte[] seedBytes = BCECUtil.convertECPrivateKeyToSEC1(
                        BCECUtil.convertPrivateKeyToParameters((BCECPrivateKey) keyPair.getPrivate()),
                        BCECUtil.convertPublicKeyToParameters((BCECPublicKey) keyPair.getPublic())
                );
                // Encoding takes two steps: the SEC1 bytes become hex text, then that text's bytes
                // are Base64-encoded, so reading it back means Base64-decoding first and then
                // parsing hex. The field is written only after every conversion has succeeded.
                this.key = SecurityToolbox.byte2Base64(ByteUtils.toHexString(seedBytes).getBytes());
                useFileSeeds = true;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                reset();
            }
        }
    }

    @Override
    public void reset() {
        this.key = getDefaultEncodeKey();
        useFileSeeds = false;
        LoadSeedSecurityKey.getInstance().clear();
    }

    @Override
    public String getEncodeKey() {
        return this.key;
    }

    @Override
    public String getDecodeKey() {
        return this.key;
    }

    @Override
    public String getDefaultEncodeKey() {
        return DefaultKeys.getInstance().getKey("sm2");
    }

    @Override
    public String getDefaultDecodeKey() {
        return getDefaultEncodeKey();
    }
}
