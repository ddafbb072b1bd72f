/*
 * Looks up the transmission encryption implementation for an encryption mode. The single instance
 * fills its table with the AES and SM4 implementations when it is first created. A mode is usable
 * only if the mode manager accepts it and the table has an entry for it; looking up any other mode
 * logs a warning and yields null.
 */
package com.fr.security.encryption.transmission;

import com.fr.log.FineLoggerFactory;
import com.fr.security.encryption.EncryptionManager;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.mode.EncryptionModeManager;
import com.fr.security.encryption.transmission.impl.AESTransmissionEncryption;
import com.fr.security.encryption.transmission.impl.SM4TransmissionEncryption;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransmissionEncryptionManager implements EncryptionManager {

    private Map<EncryptionMode, TransmissionEncryption> supportEncryptionMap = new LinkedHashMap<EncryptionMode, TransmissionEncryption>();

    private static TransmissionEncryptionManager instance = null;

    private TransmissionEncryptionManager() {
        register();
    }

    /**
     * The table is private and filled only here, so a mode must be added here before getEncryption
     * can return anything for it.
     */
    private void register() {
        supportEncryptionMap.put(EncryptionMode.AES, AESTransmissionEncryption.getInstance());
        supportEncryptionMap.put(EncryptionMode.SM4, SM4TransmissionEncryption.getInstance());
    }


    public static TransmissionEncryptionManager getInstance() {
        if (instance == null) {
            synchronized (TransmissionEncryptionManager.class) {
                if (instance == null) {
                    instance = new TransmissionEncryptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否是合法的加密方式
     *
     * @param encryptionMode
     * @return
     */
    public boolean isValidEncryption(EncryptionMode encryptionMode) {
        // The mode manager check runs first. A mode it rejects yields false even when the table
        // holds that mode, for example AES if the mode manager disallows it.
        return EncryptionModeManager.getInstance().isValidEncryptionMode(encryptionMode) && supportEncryptionMap.containsKey(encryptionMode);
    }

    /**
     * 获取对应的的加密方法
     *
     * @param encryptionMode
     * @return
     */
    public TransmissionEncryption getEncryption(EncryptionMode encryptionMode) {
        if (isValidEncryption(encryptionMode)) {
            return supportEncryptionMap.get(encryptionMode);
        } else {
            // A null mode fails the check too and is logged as "null".
            FineLoggerFactory.getLogger().warn("Unsupported transmission encryption methods:" + encryptionMode);
            return null;
        }
    }

}
