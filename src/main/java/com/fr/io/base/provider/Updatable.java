package com.fr.io.base.provider;

/**
 * A stored setting that refreshes itself from what is installed under a repository name.
 */
public interface Updatable {

    /**
     * @param repoName the name the repository is installed under
     */
    void update(String repoName);
}
