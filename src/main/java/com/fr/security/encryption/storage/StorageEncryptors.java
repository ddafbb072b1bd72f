/*
 * Routes encryption and decryption of stored strings. If the system is not set to the default
 * storage encryption and custom storage encryption is open, custom encryption is used. Otherwise
 * the call goes to the validator that StorageEncryptionManager gives for the current mode, which
 * SystemEncryptionManager holds. upgrade re-encrypts a value from one mode to another.
 */
package com.fr.security.encryption.storage;

import com.fr.log.FineLoggerFactory;
import com.fr.security.encryption.EncryptionTransferFactory;
import com.fr.security.encryption.SystemEncryptionManager;
import com.fr.security.encryption.custom.impl.CustomStorageEncryption;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.storage.keys.SecurityKeys;
import com.fr.stable.StringUtils;

public class StorageEncryptors implements StorageTransfer {

    public static StorageTransfer getInstance() {
        // The instance comes from EncryptionTransferFactory, so calls made through getInstance
        // below may reach a different StorageTransfer than this object.
        return EncryptionTransferFactory.getStorageTransfer();
    }

    @Override
    public void setCurrentEncryptionMode(EncryptionMode mode) {
        // A null mode is ignored and the stored mode stays as it was.
        if (mode != null) {
            SystemEncryptionManager.getInstance().setStorageEncryption(mode);
        }
    }

    @Override
    public EncryptionMode getCurrentEncryptionMode() {
        return SystemEncryptionManager.getInstance().getStorageEncryption();
    }

    @Override
    public String encrypt(String source) {
        return encrypt(source, null);
    }

    @Override
    public String encrypt(String source, String secretKey) {
        // 已有自定义加密
        if (!SystemEncryptionManager.getInstance().isUseDefaultStorageEncryption() && CustomStorageEncryption.getInstance().isOpenCustomEncryption()) {
            try {
                //传入密钥与当前密钥不同时使用传入密钥
                if(StringUtils.isNotEmpty(secretKey) && !StringUtils.equals(secretKey,getInstance().getCurrentSecurityKeys().getDecodeKey())){
                    return CustomStorageEncryption.getInstance().encrypt(source, secretKey);
                }
                return CustomStorageEncryption.getInstance().encrypt(source);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Encryption with custom storage failed: {}", e.getMessage());
                // A failed custom encryption returns null instead of falling back to the default
                // validator.
                return null;
            }
        } else if (StringUtils.isEmpty(secretKey)) {
            // An empty or null key calls the one-argument form of the current mode's validator.
            return StorageEncryptionManager.getInstance().getEncryptionValidator(getCurrentEncryptionMode()).encrypt(source);
        }
        return StorageEncryptionManager.getInstance().getEncryptionValidator(getCurrentEncryptionMode()).encrypt(source, secretKey);
    }

    @Override
    public String decrypt(String passwd) {
        return decrypt(passwd, null);
    }

    @Override
    public String decrypt(String passwd, String secretKey) {
        // 已配置自定义加密
        if (!SystemEncryptionManager.getInstance().isUseDefaultStorageEncryption() && CustomStorageEncryption.getInstance().isOpenCustomEncryption()) {
            try {
                //传入密钥与当前密钥不同时使用传入密钥
                if(StringUtils.isNotEmpty(secretKey) && !StringUtils.equals(secretKey,getInstance().getCurrentSecurityKeys().getEncodeKey())){
                    return CustomStorageEncryption.getInstance().decrypt(passwd, secretKey);
                }
                return CustomStorageEncryption.getInstance().decrypt(passwd);
            } catch (Exception e) {
                // No return here: after a logged failure, control falls through to default
                // decryption with the current mode.
                FineLoggerFactory.getLogger().error("Decrypt with custom storage failed: {}", e.getMessage());
            }
        }
        // 使用默认加密
        if (StringUtils.isEmpty(secretKey)) {
            return StorageEncryptionManager.getInstance().getEncryptionValidator(getCurrentEncryptionMode()).decrypt(passwd);
        }
        return StorageEncryptionManager.getInstance().getEncryptionValidator(getCurrentEncryptionMode()).decrypt(passwd, secretKey);
    }

    /**
     * 升级加密
     */
    public String upgrade(String source, EncryptionMode fromMode, EncryptionMode toMode) throws Exception {

        if (StringUtils.isEmpty(source) || fromMode == null || toMode == null) {
            return null;
        }
        // Starts empty so that fromMode decryption is tried if custom decryption is closed, fails
        // or yields empty text.
        String plainText = StringUtils.EMPTY;
        // Custom decryption is tried whenever it is open, even when the system uses the default
        // storage encryption.
        if (CustomStorageEncryption.getInstance().isOpenCustomEncryption()) {
            try {
                plainText = CustomStorageEncryption.getInstance().decrypt(source);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Decrypt with custom storage failed {}", e.getMessage());
            }
        }
        if (StringUtils.isEmpty(plainText)) {
            plainText = StorageEncryptionManager.getInstance().getEncryptionValidator(fromMode).decrypt(source);
        }
        if (CustomStorageEncryption.getInstance().isOpenCustomEncryption() &&
            !SystemEncryptionManager.getInstance().isUseDefaultStorageEncryption()) {
            // Failures of custom encryption here propagate to the caller instead of being logged.
            return CustomStorageEncryption.getInstance().encrypt(plainText);
        }
        String result = StorageEncryptionManager.getInstance().getEncryptionValidator(toMode).encrypt(plainText);
        // Only the default path checks its result; an empty result throws.
        if (StringUtils.isEmpty(result)) {
            throw new Exception("Encryption failed");
        }
        return result;
    }

    @Override
    public SecurityKeys getCurrentSecurityKeys(){
        return StorageEncryptionManager.getInstance().getEncryptionValidator(getCurrentEncryptionMode()).getSecurityKeys();
    }
}
