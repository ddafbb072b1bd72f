package com.fr.io.base.provider;

import com.fr.io.config.RepositoryConfig;
import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryProfile;

import java.util.Map;

/**
 * Installs repository profiles: an installed profile is stored in the module's settings and ready
 * to be offered under its repository name.
 */
public interface RepositoryInstallerProvider {

    /**
     * Installs the profile under its repository name, replacing what was installed under it.
     */
    <T extends RepositoryConfig> InstalledComponent<T> install(RepositoryProfile<T> profile);

    /**
     * Removes what is installed under the name, and its stored profile.
     */
    void uninstall(String repoName);

    /**
     * The installed components by repository name.
     */
    Map<String, InstalledComponent> findAll();
}
