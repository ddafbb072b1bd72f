package com.fr.io.base.provider;

import com.fr.io.repository.ResourceRepository;

/**
 * Keeps the repositories that serve resources and the one of them currently in service.
 */
public interface RepositoryManagerProvider {

    /**
     * The repository currently in service, or null before one is switched to.
     */
    ResourceRepository getCurrent();
}
