/*
 * Counts backup failures in a named atomic integer fetched from FineCollections by KEY. Once three
 * have built up, it asks ResourceModuleManager to switch to the backup repository and starts
 * counting again; reset clears the count.
 */
package com.fr.io.strategy;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineAtomicInteger;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.log.FineLoggerFactory;

public class SwitchRepositoryBackupStrategy implements ResourceRepositoryBackupStrategy {
    private static final SwitchRepositoryBackupStrategy INSTANCE = new SwitchRepositoryBackupStrategy();
    private static final String KEY = "switchBackupFailCounter";
    public static ResourceRepositoryBackupStrategy getInstance() {
        return INSTANCE;
    }
    @Override
    public void handleBackup() {
        // The count goes up before the check, so calls one and two only count, and the third
        // reaches 3 and triggers the switch.
        getCounter().incrementAndGet();
        if (shouldSwitchToBackup()) {
            try {
                ResourceModuleManager.getInstance().switchToBackUp();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                // Because this runs in finally, the count returns to 0 even when the switch
                // throws; the error is only logged.
                getCounter().set(0);
            }
        }
    }
    @Override
    public void reset() {
        getCounter().set(0);
    }
    @Override
    public BackupStrategyType type() {
        return BackupStrategyType.SWITCH;
    }
    private FineAtomicInteger getCounter() {
        return FineCollections.getInstance().getClient().getAtomicInteger(KEY);
    }
    private boolean shouldSwitchToBackup() {
        return getCounter().get() >= 3;
    }
}
