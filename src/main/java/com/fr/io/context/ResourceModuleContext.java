package com.fr.io.context;

import com.fr.io.base.provider.RepositoryManagerProvider;
import com.fr.io.config.ResourceModuleConfigProvider;
import com.fr.io.repository.ResourceRepository;

/**
 * Entry point of the resource module: its settings and the repository in service, taken from the
 * context set when the module starts.
 */
public class ResourceModuleContext {

    private static volatile RepositoryContextProvider context;

    private ResourceModuleContext() {
    }

    public static void setRepositoryContext(RepositoryContextProvider provider) {
        context = provider;
    }

    public static ResourceModuleConfigProvider getConfig() {
        return context().getConfig();
    }

    /**
     * The repository in service, or null before one is switched to.
     */
    public static ResourceRepository getCurrentRepo() {
        RepositoryManagerProvider manager = context().getManager();
        return manager == null ? null : manager.getCurrent();
    }

    private static RepositoryContextProvider context() {
        RepositoryContextProvider current = context;
        if (current == null) {
            throw new IllegalStateException("[Resource] The repository context is not set, the resource module is not started.");
        }
        return current;
    }
}
