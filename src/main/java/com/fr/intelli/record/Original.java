package com.fr.intelli.record;

/**
 * Where a measured record comes from.
 */
public enum Original {
    /**
     * The program itself.
     */
    EMBED(1);

    private final int value;

    Original(int value) {
        this.value = value;
    }

    /**
     * The number stored for the origin.
     */
    public int toInt() {
        return value;
    }
}
