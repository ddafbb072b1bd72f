package com.fr.store.assist;

/**
 * Remembers whether the state service could not be switched to, so the health detector reports it
 * dead.
 */
public class StateServiceHealthHelper {

    private static final StateServiceHealthHelper INSTANCE = new StateServiceHealthHelper();

    private volatile boolean crash;

    public static StateServiceHealthHelper getInstance() {
        return INSTANCE;
    }

    private StateServiceHealthHelper() {
    }

    public boolean isCrash() {
        return crash;
    }

    public void setCrash(boolean crash) {
        this.crash = crash;
    }
}
