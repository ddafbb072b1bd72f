/*
 * Holds the RSA key pair used for storage encryption in one shared instance, starting from the
 * built-in default public and private keys. init replaces both keys with a fresh 2048-bit pair
 * generated from a random source seeded with the seed file's bytes, and sets the loaded-from-file
 * flag. reset restores the defaults, drops the flag and clears the seed loader. The getters return
 * whichever pair is current.
 */
package com.fr.security.encryption.storage.keys.impl;

import com.fr.log.FineLoggerFactory;
import com.fr.security.FineSecureRandom;
import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.storage.keys.DefaultKeys;
import com.fr.security.encryption.storage.keys.LoadSeedSecurityKey;
import com.fr.security.encryption.storage.keys.SecurityKeys;
import com.fr.stable.ArrayUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.RSAKeyGenParameterSpec;

public class RSASecurityKey implements SecurityKeys {
    private String encodeKey = getDefaultEncodeKey();
    private String decodeKey = getDefaultDecodeKey();
    private boolean useFileSeeds = false;
    private static RSASecurityKey instance = new RSASecurityKey();

    public static RSASecurityKey getInstance() {
        return instance;
    }

    public boolean isLoadedFromFile() {
        return useFileSeeds;
    }

    private RSASecurityKey() {

    }

    @Override
    public void init() {
        // When no seed bytes come back, the current keys and flag stay as they are; reset is not
        // called in that case.
        byte[] loadedSeeds = LoadSeedSecurityKey.getInstance().loadSeedFile();
        if (ArrayUtils.isNotEmpty(loadedSeeds)) {
            try {
                FineSecureRandom random = new FineSecureRandom(loadedSeeds);
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                kpg.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4), random);
                KeyPair keyPair = kpg.generateKeyPair();
                // The keys are assigned only after generation succeeds. If encoding the public key
                // throws after the private key was set, reset in the catch puts both back to the
                // defaults, so a mismatched pair is not left behind.
                this.decodeKey = SecurityToolbox.getPrivateKey(keyPair);
                this.encodeKey = SecurityToolbox.getPublicKey(keyPair);
                useFileSeeds = true;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                reset();
            }
        }
    }

    @Override
    public void reset() {
        this.encodeKey = getDefaultEncodeKey();
        this.decodeKey = getDefaultDecodeKey();
        useFileSeeds = false;
        LoadSeedSecurityKey.getInstance().clear();
    }

    @Override
    public String getEncodeKey() {
        return this.encodeKey;
    }

    @Override
    public String getDecodeKey() {
        return this.decodeKey;
    }

    @Override
    public String getDefaultEncodeKey() {
        return DefaultKeys.getInstance().getKey("rsa_pub");
    }

    @Override
    public String getDefaultDecodeKey() {
        return DefaultKeys.getInstance().getKey("rsa_pri");
    }
}
