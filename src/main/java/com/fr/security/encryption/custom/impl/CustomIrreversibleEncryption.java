/*
 * Wraps a configured CustomEncryption as the one-way password hasher and exposes only its encrypt
 * methods. On first access the singleton reads the password class name from
 * CustomEncryptionManager and loads that class. It marks itself open only if loading succeeded.
 * IrreversibleEncryptors checks isOpenCustomEncryption before it calls encrypt.
 */
package com.fr.security.encryption.custom.impl;

import com.fr.security.encryption.custom.AbstractCustomEncryption;
import com.fr.security.encryption.custom.CustomEncryption;
import com.fr.security.encryption.custom.CustomEncryptionManager;
import com.fr.stable.StringUtils;

/**
 * 使用自定义不可逆加密
 */
public class CustomIrreversibleEncryption extends AbstractCustomEncryption {

    private CustomEncryption encryptInstance;
    /**
     * Only init sets this to true, after a successful load, and nothing resets it, so the choice
     * holds for the life of the singleton.
     */
    private boolean isMethodValid = false;
    private static CustomIrreversibleEncryption instance = null;

    public static CustomIrreversibleEncryption getInstance() {
        if (instance == null) {
            synchronized (CustomIrreversibleEncryption.class) {
                if (instance == null) {
                    instance = new CustomIrreversibleEncryption();
                }
            }
        }
        return instance;
    }

    private CustomIrreversibleEncryption() {
        init();
    }

    /**
     * Runs once, from the private constructor, so changing the password class name in
     * CustomEncryptionManager afterwards has no effect on this instance.
     */
    private void init() {
        if (isPathValid()) {
            // 加载具体加密类，实例化
            encryptInstance = getInstanceByName(CustomEncryptionManager.getInstance().getPasswordEncryptClass());
            if (encryptInstance != null) {
                isMethodValid = true;
            }
        }
    }

    /**
     * Calls straight through to the loaded instance; IrreversibleEncryptors reaches this only
     * after isOpenCustomEncryption returned true.
     */
    public String encrypt(String source) throws Exception {
        return encryptInstance.encrypt(source);
    }

    public String encrypt(String source, String key) throws Exception {
        return encryptInstance.encrypt(source, key);
    }

    @Override
    public boolean isOpenCustomEncryption() {
        return isMethodValid;
    }

    private boolean isPathValid() {
        return StringUtils.isNotEmpty(CustomEncryptionManager.getInstance().getPasswordEncryptClass());
    }
}
