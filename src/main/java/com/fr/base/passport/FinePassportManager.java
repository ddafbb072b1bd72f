package com.fr.base.passport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of the forum account's logins.
 */
public class FinePassportManager {

    private static final FinePassportManager INSTANCE = new FinePassportManager();

    private final List<FinePassportListenerAdapter> listeners = new CopyOnWriteArrayList<FinePassportListenerAdapter>();

    private FinePassportManager() {
    }

    public static FinePassportManager getInstance() {
        return INSTANCE;
    }

    public void addPassportListener(FinePassportListenerAdapter listener) {
        listeners.add(listener);
    }
}
