package com.fr.io.context;

import com.fr.io.base.provider.FactoryLoaderProvider;
import com.fr.io.base.provider.RepositoryInstallerProvider;
import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.lock.LockFactory;

/**
 * The parts the resource module works with, set as a whole on {@link ResourceModuleContext}.
 */
public interface RepositoryContextProvider {

    FactoryLoaderProvider getFactoryLoader();

    ResourceModuleConfigProvider getConfig();

    RepositoryManagerProvider getManager();

    RepositoryInstallerProvider getInstaller();

    LockFactory getLockFactory();
}
