/*
 * Maps password encryption modes to their one-way implementations, registering SHA and SM3 when
 * the lazily built singleton is created. A mode counts as valid only if both the global list in
 * EncryptionModeManager and this map accept it.
 */
package com.fr.security.encryption.irreversible;

import com.fr.security.encryption.EncryptionManager;
import com.fr.security.encryption.irreversible.impl.SHAIrreversibleEncryption;
import com.fr.security.encryption.irreversible.impl.SM3IrreversibleEncryption;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.mode.EncryptionModeManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class IrreversibleEncryptionManager implements EncryptionManager {

    private static IrreversibleEncryptionManager instance = null;
    /**
     * Only SHA and SM3 are ever put here, so every other mode looks up null.
     */
    private Map<EncryptionMode, IrreversibleEncryption> passwordEncryptionMap = new LinkedHashMap<>();

    public static IrreversibleEncryptionManager getInstance() {
        if (instance == null) {
            synchronized (IrreversibleEncryptionManager.class) {
                if (instance == null) {
                    instance = new IrreversibleEncryptionManager();
                }
            }
        }
        return instance;
    }

    private IrreversibleEncryptionManager() {
        register();
    }

    private void register() {
        passwordEncryptionMap.put(EncryptionMode.SHA, SHAIrreversibleEncryption.getInstance());
        passwordEncryptionMap.put(EncryptionMode.SM3, SM3IrreversibleEncryption.getInstance());
    }


    @Override
    public boolean isValidEncryption(EncryptionMode encryptionMode) {
        // For example, AES is in EncryptionModeManager's list but not in this map, so it yields
        // false. SM3 passes both checks and yields true.
        return EncryptionModeManager.getInstance().isValidEncryptionMode(encryptionMode) && passwordEncryptionMap.containsKey(encryptionMode);
    }

    @Override
    public IrreversibleEncryption getEncryption(EncryptionMode mode) {
        // Returns null both for a null mode and for a mode with no registered implementation, such
        // as RSA.
        return mode != null ? passwordEncryptionMap.get(mode) : null;
    }
}
