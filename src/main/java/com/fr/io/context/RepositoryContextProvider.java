package com.fr.io.context;

import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.ResourceModuleConfigProvider;

/**
 * The parts the resource module works with, set as a whole on {@link ResourceModuleContext}.
 */
public interface RepositoryContextProvider {

    ResourceModuleConfigProvider getConfig();

    RepositoryManagerProvider getManager();
}
