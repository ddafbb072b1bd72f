/*
 * Names each supported algorithm with a display name and a numeric type code used to look it up.
 */
package com.fr.security.encryption.mode;

import org.jetbrains.annotations.Nullable;

public enum EncryptionMode {

    RSA("RSA", 0),
    SM2("SM2", 1),
    AES("AES", 2),
    SM4("SM4", 3),
    // SHA相关
    SHA("SHA", 4),
    SM3("SM3", 5);

    private String name;
    private Integer type;

    EncryptionMode(String name, Integer type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    @Nullable
    public static EncryptionMode parseByType(int type) {
        for (EncryptionMode mode : values()) {
            if (mode.type == type) {
                return mode;
            }
        }
        return null;
    }
}
