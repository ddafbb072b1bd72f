package com.fr.io.base.provider;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.listener.RepositoryEventListener;
import com.fr.io.repository.ResourceRepository;

import java.util.Set;

/**
 * Keeps the repositories that serve resources and the one of them currently in service.
 */
public interface RepositoryManagerProvider {

    /**
     * The repository currently in service, or null before one is switched to.
     */
    ResourceRepository getCurrent();

    /**
     * @return the repository serving under the name, or null
     */
    ResourceRepository get(String repoName);

    /**
     * The names of the repositories that serve, the current one included.
     */
    Set<String> getServiceRepos();

    /**
     * Puts the installed repository of that name in service in place of the current one.
     */
    void switchTo(String repoName) throws RepositoryException;

    /**
     * Puts the installed repository of that name in service for now, without storing it as the
     * repository of the module.
     */
    void mask(String repoName) throws RepositoryException;

    /**
     * Attaches the installed repository of that name to the current one, as a fellow that reads
     * fall back to.
     */
    void attach(String repoName) throws RepositoryException;

    /**
     * Offers the installed repository of that name as an option beside the current one.
     */
    void alternate(String repoName) throws RepositoryException;

    /**
     * Takes the repository of that name out of service.
     */
    void discard(String repoName) throws RepositoryException;

    void addRepoEventListener(RepositoryEventListener listener);

    void removeRepoEventListener(RepositoryEventListener listener);

    RepositoryEventListener[] getListeners();
}
