package com.fr.stable;

import com.fr.stable.os.OperatingSystemType;

/**
 * Quick checks on the operating system of the running JVM.
 */
public class OperatingSystem {

    private OperatingSystem() {
    }

    public static boolean isWindows() {
        return com.fr.stable.os.OperatingSystem.getOperatingSystem().getType() == OperatingSystemType.WINDOWS;
    }

    public static boolean isMacOS() {
        return com.fr.stable.os.OperatingSystem.getOperatingSystem().getType() == OperatingSystemType.MACOS;
    }
}
