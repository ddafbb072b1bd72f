/*
 * Handles the seed files under the workspace config folder and the key objects derived from them.
 * createSeedFiles writes random seeds on a fresh workspace. loadSeedFile reads the three files in
 * a fixed order, concatenates them and records their text in seeds; backup hands that map to
 * SecurityConfig and clear empties it. init and reset pass through to the RSA and SM2 key
 * singletons, in that order.
 */
package com.fr.security.encryption.storage.keys;

import com.fr.log.FineLoggerFactory;
import com.fr.security.SecurityConfig;
import com.fr.security.encryption.storage.keys.impl.RSASecurityKey;
import com.fr.security.encryption.storage.keys.impl.SM2SecurityKey;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.resource.WorkResource;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LoadSeedSecurityKey {
    /**
     * Filled once by register from the constructor; init and reset visit its entries in list
     * order.
     */
    private List<SecurityKeys> securityKeysList = new LinkedList<>();

    private Map<String, String> seeds = new HashMap<>();

    /**
     * This order fixes the order of bytes in the array loadSeedFile returns.
     */
    private static final String[] SEED_FILES = {"default_alpha", "default_beta", "default_gamma"};
    private static final int SEED_LENGTH = 16;
    private static LoadSeedSecurityKey instance = new LoadSeedSecurityKey();

    public static LoadSeedSecurityKey getInstance() {
        return instance;
    }

    private LoadSeedSecurityKey() {
        register();
    }

    public void init() {
        securityKeysList.forEach(securityKeys -> securityKeys.init());
    }

    public void reset() {
        securityKeysList.forEach(securityKeys -> securityKeys.reset());
    }

    public void backup() {
        SecurityConfig.getInstance().initFileSeeds(seeds);
    }

    public void clear() {
        seeds.clear();
    }

    private void register() {
        securityKeysList.add(RSASecurityKey.getInstance());
        securityKeysList.add(SM2SecurityKey.getInstance());
    }

    /**
     * Writes a new random seed (16 bytes as hex text) to each seed file when none of them exists
     * yet, on the first start on a workspace, so that the workspace derives keys of its own. Seed
     * files already there, even an incomplete set, are left alone.
     */
    public void createSeedFiles() {
        WorkResource resource = WorkContext.getWorkResource();
        for (String file : SEED_FILES) {
            if (resource.exist(StableUtils.pathJoin("config", file))) {
                return;
            }
        }
        SecureRandom random = new SecureRandom();
        for (String file : SEED_FILES) {
            byte[] seed = new byte[SEED_LENGTH];
            random.nextBytes(seed);
            // Each file holds 32 hex characters, two per random byte, stored as UTF-8.
            resource.write(StableUtils.pathJoin("config", file), ByteUtils.toHexString(seed).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 读取种子文件,并更新和读取键值对
     */
    public byte[] loadSeedFile() {
        // Starts empty so each file's bytes can be appended; three files of 32 bytes give 96
        // bytes.
        byte[] seedSource = new byte[0];
        for (String file : SEED_FILES) {
            byte[] bytes = WorkContext.getWorkResource().readFully(StableUtils.pathJoin("config", file));
            if (ArrayUtils.isEmpty(bytes)) {
                FineLoggerFactory.getLogger().info("seed file: {} doesn't exist or empty", file);
                // Seeds already recorded from earlier files are dropped, so backup after a failed
                // load passes an empty map.
                seeds.clear();
                return null;
            }
            seedSource = ArrayUtils.addAll(seedSource, bytes);
            seeds.put(file, new String(bytes, StandardCharsets.UTF_8));
        }
        return seedSource;
    }
}
