package com.fr.stable.os;

import java.util.Locale;

/**
 * The processor architectures told apart by the os.arch property.
 */
public enum Arch {
    X86("x86"),
    X86_64("x86_64"),
    ARM("arm"),
    ARM64("arm64"),
    OTHER("other");

    private final String name;

    Arch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The architecture for an os.arch value such as "amd64", "x86_64", "aarch64" or "i386".
     */
    public static Arch parse(String osArch) {
        String arch = osArch == null ? "" : osArch.toLowerCase(Locale.ENGLISH);
        if (arch.equals("amd64") || arch.equals("x86_64") || arch.equals("x64")) {
            return X86_64;
        }
        if (arch.equals("x86") || arch.matches("i[3-6]86")) {
            return X86;
        }
        if (arch.equals("aarch64") || arch.equals("arm64")) {
            return ARM64;
        }
        if (arch.startsWith("arm")) {
            return ARM;
        }
        return OTHER;
    }
}
