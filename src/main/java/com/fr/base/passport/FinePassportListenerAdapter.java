package com.fr.base.passport;

/**
 * Told of the forum account's logins; the default does nothing.
 */
public abstract class FinePassportListenerAdapter {

    /**
     * Called after a login to the forum account has succeeded.
     */
    public void onLoginSuccess() {
    }
}
