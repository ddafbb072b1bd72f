package com.fr.stable.db.extra;

import com.fr.stable.db.option.DBCreationOption;
import org.hibernate.cfg.Configuration;

/**
 * Runs while a session factory is being built, before the configuration is used.
 */
@FunctionalInterface
public interface DBCreationHook {

    void onCreateSessionFactory(DBCreationOption option, Configuration configuration);
}
