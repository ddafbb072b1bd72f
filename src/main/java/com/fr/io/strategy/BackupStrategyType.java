package com.fr.io.strategy;

import com.fr.stable.StringUtils;

/**
 * The backup strategies, stored by name.
 */
public enum BackupStrategyType {

    /**
     * Failures are only logged.
     */
    WARN_ONLY {
        @Override
        public ResourceRepositoryBackupStrategy strategy() {
            return WarnOnlyBackupStrategy.getInstance();
        }
    },

    /**
     * Repeated failures switch to the backup repository.
     */
    SWITCH {
        @Override
        public ResourceRepositoryBackupStrategy strategy() {
            return SwitchRepositoryBackupStrategy.getInstance();
        }
    };

    public abstract ResourceRepositoryBackupStrategy strategy();

    /**
     * The type of the stored name; an empty or unknown name gives {@link #WARN_ONLY}.
     */
    public static BackupStrategyType parse(String name) {
        if (StringUtils.isNotEmpty(name)) {
            for (BackupStrategyType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return WARN_ONLY;
    }
}
