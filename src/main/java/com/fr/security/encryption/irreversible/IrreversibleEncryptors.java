/*
 * Single entry point for one-way password encryption. The public overloads fill in an empty key
 * and default to allowing custom encryption. They then pass into the three-argument encrypt, which
 * either hands off to the configured custom hasher or looks up the built-in implementation for the
 * mode stored in SystemEncryptionManager. The current mode is not held here; the getter and setter
 * pass through to SystemEncryptionManager.
 */
package com.fr.security.encryption.irreversible;

import com.fr.log.FineLoggerFactory;
import com.fr.security.encryption.SystemEncryptionManager;
import com.fr.security.encryption.custom.impl.CustomIrreversibleEncryption;
import com.fr.security.encryption.mode.EncryptionMode;

public class IrreversibleEncryptors {


    private static IrreversibleEncryptors instance = null;

    private IrreversibleEncryptors() {

    }

    /**
     * 获取不可逆加密处理类
     * @return
     */
    public static IrreversibleEncryptors getInstance() {
        if (instance == null) {
            synchronized (IrreversibleEncryptors.class) {
                if (instance == null) {
                    instance = new IrreversibleEncryptors();
                }
            }
        }
        return instance;
    }

    /**
     * 获取加密模式
     * @return
     */
    public EncryptionMode getCurrentEncryptionMode() {
        return SystemEncryptionManager.getInstance().getPasswordEncryption();
    }

    /**
     * 设置当前加密模式
     * @param encryptionMode
     */
    public void setCurrentEncryptionMode(EncryptionMode encryptionMode) {
        // A null mode is ignored, leaving the stored mode unchanged.
        if (encryptionMode != null) {
            SystemEncryptionManager.getInstance().setPasswordEncryption(encryptionMode);
        }
    }

    /**
     * 密码加密
     * @param source 原始值
     * @return 加密后字符串
     */
    public String encrypt(String source) {
        return encrypt(source, "");
    }

    /**
     * 密码加密
     * @param source 原始值
     * @param key 密钥
     * @return 加密后字符串
     */
    public String encrypt(String source, String key) {
        // Custom encryption is allowed by default; only the boolean overloads can opt out.
        return encrypt(source, key, true);
    }

    /**
     * 密码加密
     * @param source 原始值
     * @param useCustomEncryption 是否使用自定义加密
     * @return 加密后字符串
     */
    public String encrypt(String source, boolean useCustomEncryption) {
        return encrypt(source, "", useCustomEncryption);
    }

    /**
     * 密码加密
     * @param source 原始值
     * @param key 密钥
     * @param useCustomEncryption 是否使用自定义加密
     * @return 加密后字符串
     */
    public String encrypt(String source, String key, boolean useCustomEncryption) {
        // Custom hashing runs only when the caller allows it, the system is not set to use its
        // default one-way encryption, and the custom class loaded. If any of these fails, the call
        // goes to the built-in mode.
        if (useCustomEncryption
                && !SystemEncryptionManager.getInstance().isUseDefaultIrreversibleEncryption()
                && CustomIrreversibleEncryption.getInstance().isOpenCustomEncryption()) {
            try {
                return CustomIrreversibleEncryption.getInstance().encrypt(source, key);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Failed to use custom one-way encryption", e);
                // 当自定义加密报错时，直接使用系统默认的一个加密，避免影响使用。
                return encrypt(source, false);
            }
        } else {
            // The mode is read from SystemEncryptionManager on every call, so a mode change takes
            // effect on the next encryption without rebuilding anything.
            IrreversibleEncryption encryption = IrreversibleEncryptionManager.getInstance().getEncryption(getCurrentEncryptionMode());
            return encryption.encrypt(source, key);
        }
    }
}
