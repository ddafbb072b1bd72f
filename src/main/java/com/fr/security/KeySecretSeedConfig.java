/*
 * Stores the Base64 seed that JwtUtils decodes into its HMAC key, and on the first read of an
 * empty seed generates and persists a random HS256 key.
 */
package com.fr.security;

import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.crypto.MacProvider;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

public class KeySecretSeedConfig extends DefaultConfiguration {

    private static volatile KeySecretSeedConfig config = null;

    /**
     * Caches the instance from ConfigContext on the first call; later calls return that reference.
     */
    public static KeySecretSeedConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(KeySecretSeedConfig.class);
        }
        return config;
    }

    /**
     * The empty default is what makes getTrustSeed generate a key.
     */
    @Identifier("seed")
    private Conf<String> seed = Holders.simple("");

    /**
     * 获取保存的seed
     *
     * @return seed
     */
    public String getSeed() {
        return this.seed.get();
    }

    /**
     * 设置seed
     *
     * @param seed seed
     */
    public void setSeed(String seed) {
        this.seed.set(seed);
    }

    /**
     * 可信任的seed
     *
     * @return 如果原有有seed，那么返回现有seed，否则返回新生成的seed
     */
    public String getTrustSeed() {
        String localSeed = getSeed();
        if (StringUtils.isEmpty(localSeed)) {
            // MacProvider gives a random key for HS256 whose encoded bytes are saved as Base64
            // text.
            byte[] key = MacProvider.generateKey(SignatureAlgorithm.HS256).getEncoded();
            final String newSeed = SecurityToolbox.byte2Base64(key);
            Configurations.update(new WorkerAdaptor(KeySecretSeedConfig.class) {
                @Override
                public void run() {
                    setSeed(newSeed);
                }
            });
            // The new seed is returned directly instead of being re-read from the holder.
            localSeed = newSeed;
        }
        return localSeed;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        KeySecretSeedConfig keySecretSeedConfig = (KeySecretSeedConfig) super.clone();
        // The copy gets the holder returned by seed.clone() instead of the original's.
        keySecretSeedConfig.seed = (Conf<String>) this.seed.clone();
        return keySecretSeedConfig;
    }

}
