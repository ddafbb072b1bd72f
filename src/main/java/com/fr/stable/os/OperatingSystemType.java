package com.fr.stable.os;

import java.util.Locale;

/**
 * The families of operating system told apart by the os.name property.
 */
public enum OperatingSystemType {
    WINDOWS("Windows"),
    MACOS("MacOS"),
    LINUX("Linux"),
    UNIX("Unix"),
    OTHER("Other");

    private final String name;

    OperatingSystemType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The family for an os.name value such as "Windows 10", "Mac OS X" or "Linux".
     */
    public static OperatingSystemType parse(String osName) {
        String name = osName == null ? "" : osName.toLowerCase(Locale.ENGLISH);
        if (name.startsWith("windows")) {
            return WINDOWS;
        }
        if (name.startsWith("mac") || name.startsWith("darwin")) {
            return MACOS;
        }
        if (name.contains("linux")) {
            return LINUX;
        }
        if (name.contains("nix") || name.contains("aix") || name.contains("sunos") || name.contains("bsd")
                || name.contains("hp-ux")) {
            return UNIX;
        }
        return OTHER;
    }
}
