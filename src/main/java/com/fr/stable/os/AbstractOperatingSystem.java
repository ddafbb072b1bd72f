package com.fr.stable.os;

/**
 * The operating system the program runs on: its family and processor architecture.
 */
public abstract class AbstractOperatingSystem {

    public abstract OperatingSystemType getType();

    public abstract Arch getArch();
}
