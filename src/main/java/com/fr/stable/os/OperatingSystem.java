package com.fr.stable.os;

/**
 * Gives the operating system of the running JVM, read once from os.name and os.arch.
 */
public class OperatingSystem {

    private static final AbstractOperatingSystem CURRENT = create(System.getProperty("os.name"), System.getProperty("os.arch"));

    private OperatingSystem() {
    }

    public static AbstractOperatingSystem getOperatingSystem() {
        return CURRENT;
    }

    private static AbstractOperatingSystem create(String osName, String osArch) {
        final OperatingSystemType type = OperatingSystemType.parse(osName);
        final Arch arch = Arch.parse(osArch);
        return new AbstractOperatingSystem() {
            @Override
            public OperatingSystemType getType() {
                return type;
            }

            @Override
            public Arch getArch() {
                return arch;
            }
        };
    }
}
