package com.fr.io.strategy;

import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;

/**
 * Logs each failure of the repository in service and keeps it in service.
 */
public class WarnOnlyBackupStrategy implements ResourceRepositoryBackupStrategy {

    private static final WarnOnlyBackupStrategy INSTANCE = new WarnOnlyBackupStrategy();

    private WarnOnlyBackupStrategy() {
    }

    public static ResourceRepositoryBackupStrategy getInstance() {
        return INSTANCE;
    }

    @Override
    public void handleBackup() {
        ResourceRepository current = ResourceModuleContext.getRealCurrentRepo();
        FineLoggerFactory.getLogger().warn("[Resource] File server {} failed to provide service, please check it.",
                current == null ? "" : current.getRepoName());
    }

    @Override
    public void reset() {
    }

    @Override
    public BackupStrategyType type() {
        return BackupStrategyType.WARN_ONLY;
    }
}
