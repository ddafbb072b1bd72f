/*
 * Keeps the list of algorithms the system accepts, built once in an eager singleton. It resolves
 * modes by code or name against that list only.
 */
package com.fr.security.encryption.mode;

import com.fr.stable.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class EncryptionModeManager {

    private static EncryptionModeManager instance = new EncryptionModeManager();
    private List<EncryptionMode> encryptionModeList = new LinkedList<>();

    private EncryptionModeManager() {

        // 注册系统支持的加密算法
        register();
    }

    public static EncryptionModeManager getInstance() {
        return instance;
    }

    /**
     * The order here is RSA, AES, SHA, SM2, SM3, SM4 rather than the enum's. Each mode appears
     * once, so although lookups return the first match, the order does not change results.
     */
    private void register() {
        encryptionModeList.add(EncryptionMode.RSA);
        encryptionModeList.add(EncryptionMode.AES);
        encryptionModeList.add(EncryptionMode.SHA);
        encryptionModeList.add(EncryptionMode.SM2);
        encryptionModeList.add(EncryptionMode.SM3);
        encryptionModeList.add(EncryptionMode.SM4);
    }

    public boolean isValidEncryptionMode(EncryptionMode encryptionMode) {
        if (encryptionMode == null) {
            return false;
        }
        // Identity comparison is enough because enum constants are singletons.
        return encryptionModeList.stream().anyMatch(mode -> mode == encryptionMode);
    }

    /**
     * Unlike EncryptionMode.parseByType, this finds only registered modes. getType's Integer is
     * unboxed before comparing, so 5 matches SM3; an unknown code returns null.
     */
    public EncryptionMode fromInteger(int type) {
        for (EncryptionMode mode: encryptionModeList) {
            if (mode.getType() == type) {
                return mode;
            }
        }
        return null;
    }

    public EncryptionMode fromName(String name) {
        // An empty name returns null without searching.
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        for (EncryptionMode mode: encryptionModeList) {
            if (StringUtils.equals(mode.getName(), name)) {
                return mode;
            }
        }
        return null;
    }
}
