/*
 * Holds one process-wide set of EncryptionMode choices for storage, transmission and user
 * passwords. Both construction and restore run init, which sets RSA, AES and SHA. The load methods
 * then overwrite these modes, either from Properties or from integer codes resolved through
 * EncryptionModeManager. loadToProperties writes the modes back under the same keys that
 * loadFromProperties reads. The two isUseDefault checks compare the current modes by identity
 * against the values that init assigns.
 */
package com.fr.security.encryption;

import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.mode.EncryptionModeManager;

import java.util.Properties;

/**
 * 系统加解密配置
 * 不可逆加解密：用户密码
 */
public class SystemEncryptionManager {


    private EncryptionMode storageEncryption;

    private EncryptionMode transmissionEncryption;

    private EncryptionMode passwordEncryption;

    /**
     * Created when the class loads, so init has already run before getInstance can return it.
     */
    private static SystemEncryptionManager instance = new SystemEncryptionManager();


    public static SystemEncryptionManager getInstance() {
        return instance;
    }
    private SystemEncryptionManager() {
        init();
    }

    private void init() {
        this.storageEncryption = EncryptionMode.RSA;
        this.transmissionEncryption = EncryptionMode.AES;
        this.passwordEncryption = EncryptionMode.SHA;
    }

    /**
     * Overwrites all three modes; a name that is missing or unknown keeps the mode in place. The
     * keys match loadToProperties, so writing then reading the same Properties keeps the modes.
     */
    public void loadFromProperties(Properties properties){
        this.storageEncryption = orCurrent(EncryptionModeManager.getInstance().fromName(properties.getProperty("encryption.storage")), this.storageEncryption);
        this.transmissionEncryption = orCurrent(EncryptionModeManager.getInstance().fromName(properties.getProperty("encryption.transmission")), this.transmissionEncryption);
        this.passwordEncryption = orCurrent(EncryptionModeManager.getInstance().fromName(properties.getProperty("encryption.user")), this.passwordEncryption);
    }

    private static EncryptionMode orCurrent(EncryptionMode mode, EncryptionMode current) {
        return mode == null ? current : mode;
    }

    /**
     * Calls getName on each mode, so a mode set to null through a setter makes this throw
     * NullPointerException.
     */
    public void loadToProperties(Properties properties){
        properties.put("encryption.storage", this.storageEncryption.getName());
        properties.put("encryption.transmission", this.transmissionEncryption.getName());
        properties.put("encryption.user", this.passwordEncryption.getName());
    }

    /**
     * Unlike loadFromProperties, each fromInteger result is stored as returned, with no fallback
     * to the current mode.
     */
    public void loadFromType(int storageEncryptionType, int transmissionEncryptionType, int passwordEncryptionType){
        this.storageEncryption = EncryptionModeManager.getInstance().fromInteger(storageEncryptionType);
        this.transmissionEncryption = EncryptionModeManager.getInstance().fromInteger(transmissionEncryptionType);
        this.passwordEncryption = EncryptionModeManager.getInstance().fromInteger(passwordEncryptionType);
    }

    /**
     * Puts all three modes back to init's values, dropping any that were loaded or set.
     */
    public void restore() {
        init();
    }


    public EncryptionMode getStorageEncryption() {
        return storageEncryption;
    }

    public void setStorageEncryption(EncryptionMode storageEncryption) {
        this.storageEncryption = storageEncryption;
    }

    public EncryptionMode getTransmissionEncryption() {
        return transmissionEncryption;
    }

    public void setTransmissionEncryption(EncryptionMode transmissionEncryption) {
        this.transmissionEncryption = transmissionEncryption;
    }

    public EncryptionMode getPasswordEncryption() {
        return passwordEncryption;
    }

    public void setPasswordEncryption(EncryptionMode passwordEncryption) {
        this.passwordEncryption = passwordEncryption;
    }

    //使用默认的存储加密
    public boolean isUseDefaultStorageEncryption(){
        // True only while the storage mode is the same RSA value that init assigns; the
        // transmission mode has no matching check.
        return this.storageEncryption == EncryptionMode.RSA;
    }

    //使用默认的不可逆加密
    public boolean isUseDefaultIrreversibleEncryption() {
        return this.passwordEncryption == EncryptionMode.SHA;
    }

}
