/*
 * Holds the two configured class names for custom storage and password encryption in one eagerly
 * built shared instance. Callers fill it either from Properties or through the setters. The custom
 * wrapper singletons read these names only when they are first created, so the values must be in
 * place before then.
 */
package com.fr.security.encryption.custom;

import java.util.Properties;

/**
 * 自定义加密管理类
 */
public class CustomEncryptionManager {

    /**
     * Empty by default, which the wrappers' isPathValid checks treat as custom encryption being
     * off.
     */
    private String storageEncryptClass = "";
    private String passwordEncryptClass = "";
    private static CustomEncryptionManager instance = new CustomEncryptionManager();

    private CustomEncryptionManager() {
    }

    public static CustomEncryptionManager getInstance() {
        return instance;
    }

    /**
     * 设置默认配置
     * @param customEncryptProperties
     */
    public void loadDefaultSetting(Properties customEncryptProperties) {
        // Registers both keys with empty values, so a fresh configuration lists them but leaves
        // custom encryption switched off.
        customEncryptProperties.put("custom.encryption.storage.encrypt", "");
        customEncryptProperties.put("custom.encryption.password.encrypt", "");
    }

    /**
     * 从配置信息中加载自定义加解密配置信息
     * @param properties
     */
    public void loadFromProperties(Properties properties) {
        // Properties.getProperty returns null for an absent key, so a configuration without these
        // entries sets the fields to null rather than keeping the empty defaults.
        storageEncryptClass = properties.getProperty("custom.encryption.storage.encrypt");
        passwordEncryptClass = properties.getProperty("custom.encryption.password.encrypt");
    }

    public String getStorageEncryptClass() {
        return storageEncryptClass;
    }

    public String getPasswordEncryptClass() {
        return passwordEncryptClass;
    }

    public void setStorageEncryptClass(String storageEncryptClass) {
        this.storageEncryptClass = storageEncryptClass;
    }

    public void setPasswordEncryptClass(String passwordEncryptClass) {
        this.passwordEncryptClass = passwordEncryptClass;
    }
}
