/*
 * Keeps a list of storage encryption builders, RSA then SM2, and hands out a fresh validator for a
 * mode by scanning that list for the first builder whose mode matches. The single instance is
 * created lazily under a class lock, and its constructor fills the list. A mode counts as valid
 * only if the mode manager also accepts it.
 */
package com.fr.security.encryption.storage;

import com.fr.security.encryption.Encryption;
import com.fr.security.encryption.EncryptionManager;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.mode.EncryptionModeManager;
import com.fr.security.encryption.storage.builder.RSAEncryptionBuilder;
import com.fr.security.encryption.storage.builder.SM2EncryptionBuilder;
import com.fr.security.encryption.storage.builder.StorageEncryptionBuilder;
import com.fr.security.encryption.storage.validator.RSAEncryptionValidator;
import com.fr.security.encryption.storage.validator.StorageEncryptionValidator;

import java.util.LinkedList;
import java.util.List;

public class StorageEncryptionManager implements EncryptionManager {

    /**
     * Static and scanned in insertion order, so the first registered builder for a mode wins.
     */
    private static final List<StorageEncryptionBuilder> builders = new LinkedList<StorageEncryptionBuilder>();

    private StorageEncryptionManager() {
        register(new RSAEncryptionBuilder());
        register(new SM2EncryptionBuilder());
    }

    private static volatile StorageEncryptionManager instance = null;
    public static StorageEncryptionManager getInstance(){
        if (instance == null) {
             synchronized (StorageEncryptionManager.class) {
                 if (instance == null) {
                     instance = new StorageEncryptionManager();
                 }
             }
        }
        return instance;
    }

    private void register(StorageEncryptionBuilder builder) {
        if (builder != null) {
            builders.add(builder);
        }
    }

    @Override
    public boolean isValidEncryption(EncryptionMode mode) {
        return EncryptionModeManager.getInstance().isValidEncryptionMode(mode)
                   && builders.stream().anyMatch(builder -> builder.getEncryptionMode() == mode);
    }

    @Override
    public Encryption getEncryption(EncryptionMode mode) {
        for (StorageEncryptionBuilder builder: builders) {
            if (builder.getEncryptionMode() == mode) {
                return builder.build();
            }
        }
        // No matching builder, including for a null mode, yields null here, unlike
        // getEncryptionValidator.
        return null;
    }

    public StorageEncryptionValidator getEncryptionValidator(EncryptionMode mode) {
        for (StorageEncryptionBuilder builder: builders) {
            if (builder.getEncryptionMode() == mode) {
                return builder.build();
            }
        }
        // Unmatched modes fall back to a new RSA validator, so an unknown or null mode still gets
        // RSA behaviour.
        return new RSAEncryptionValidator();
    }
}
