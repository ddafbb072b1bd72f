package com.fr.io.context.info;

import com.fr.io.config.RepositoryConfig;

/**
 * Makes repository profiles.
 */
public class ProfileFactory {

    private ProfileFactory() {
    }

    /**
     * A profile of a repository of that kind (a factory identity such as "FileSystem") served
     * under the name, working in the root folder on this node, without settings.
     */
    public static <T extends RepositoryConfig> RepositoryProfile<T> create(String identity, String repoName, String workRoot) {
        return new CommonRepositoryProfile<T>(identity, repoName, workRoot, false, null);
    }
}
