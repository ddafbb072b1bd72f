package com.fr.io.base.provider;

/**
 * What identifies a repository: the kind of storage, the name it is installed under and the
 * folder it works in.
 */
public interface RepositoryInfoProvider {

    /**
     * The kind of storage, such as "FileSystem" or "FTP": the identity of the factory that makes
     * such repositories.
     */
    String getIdentity();

    /**
     * The name the repository is installed and served under, such as "LOCAL_ENV".
     */
    String getRepoName();

    /**
     * The root folder that relative resource paths are joined to.
     */
    String getWorkRoot();

    /**
     * Whether the lengths the repository reports are the real sizes on its storage.
     */
    boolean isAccurateDiskSize();
}
