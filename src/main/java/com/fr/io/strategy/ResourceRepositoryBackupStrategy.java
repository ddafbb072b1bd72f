package com.fr.io.strategy;

/**
 * What the resource module does when the repository in service fails.
 */
public interface ResourceRepositoryBackupStrategy {

    /**
     * Called on each failure of the repository in service.
     */
    void handleBackup();

    /**
     * Forgets the failures counted so far.
     */
    void reset();

    BackupStrategyType type();
}
