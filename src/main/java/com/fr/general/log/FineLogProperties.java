package com.fr.general.log;

/**
 * Logging settings that log4j itself does not hold: how many stack frames of a logged throwable
 * are written.
 */
public final class FineLogProperties {

    private static final FineLogProperties INSTANCE = new FineLogProperties();

    /**
     * Frames written per throwable (each cause counts on its own); negative writes them all.
     */
    private volatile int stackDepth = -1;

    private FineLogProperties() {
    }

    public static FineLogProperties getInstance() {
        return INSTANCE;
    }

    /**
     * The number of frames written per throwable; negative for all of them.
     */
    public int getStackDepth() {
        return stackDepth;
    }

    /**
     * @param stackDepth the frames to write per throwable; negative writes them all
     */
    public void setStackDepth(int stackDepth) {
        this.stackDepth = stackDepth;
    }
}
