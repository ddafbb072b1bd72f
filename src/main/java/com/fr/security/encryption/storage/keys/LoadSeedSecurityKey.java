package com.fr.security.encryption.storage.keys;

import com.fr.log.FineLoggerFactory;
import com.fr.security.SecurityConfig;
import com.fr.security.encryption.storage.keys.impl.RSASecurityKey;
import com.fr.security.encryption.storage.keys.impl.SM2SecurityKey;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the key holders and the seed file contents read from the workspace config directory.
 */
public class LoadSeedSecurityKey {
    private List<SecurityKeys> securityKeysList = new LinkedList<>();

    private Map<String, String> seeds = new HashMap<>();

    private static final String[] SEED_FILES = {"default_alpha", "default_beta", "default_gamma"};
    private static LoadSeedSecurityKey instance = new LoadSeedSecurityKey();

    public static LoadSeedSecurityKey getInstance() {
        return instance;
    }

    private LoadSeedSecurityKey() {
        register();
    }

    public void init() {
        // Applied to RSA then SM2, in registration order.
        securityKeysList.forEach(securityKeys -> securityKeys.init());
    }

    public void reset() {
        securityKeysList.forEach(securityKeys -> securityKeys.reset());
    }

    public void backup() {
        // Hands the seeds from the last successful loadSeedFile to SecurityConfig; after a failed
        // load, seeds is empty.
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
     * 读取种子文件,并更新和读取键值对
     */
    public byte[] loadSeedFile() {
        byte[] seedSource = new byte[0];
        for (String file : SEED_FILES) {
            byte[] bytes = WorkContext.getWorkResource().readFully(StableUtils.pathJoin("config", file));
            // All three files are required: one that is missing or empty clears every seed
            // gathered so far and returns null rather than a partial result.
            if (ArrayUtils.isEmpty(bytes)) {
                FineLoggerFactory.getLogger().info("seed file: {} doesn't exist or empty", file);
                seeds.clear();
                return null;
            }
            seedSource = ArrayUtils.addAll(seedSource, bytes);
            // Seeds are stored as UTF-8 text under the file name.
            seeds.put(file, new String(bytes, StandardCharsets.UTF_8));
        }
        return seedSource;
    }
}
