package com.fr.io.repository.base;

import com.fr.io.repository.ResourceRepository;
import com.fr.workspace.WorkContext;

/**
 * The base of repositories: keeps the name the repository is served under and its work root.
 */
public abstract class ResourceRepositoryAdaptor implements ResourceRepository {

    private final String repoName;
    private final String workRoot;

    /**
     * A repository without a root of its own: it works in the folder of the current workspace.
     */
    public ResourceRepositoryAdaptor(String name) {
        this(name, null);
    }

    public ResourceRepositoryAdaptor(String name, String workRoot) {
        this.repoName = name;
        this.workRoot = workRoot;
    }

    @Override
    public String getRepoName() {
        return repoName;
    }

    /**
     * The root given at construction, else the path of the current workspace.
     */
    @Override
    public String getWorkRoot() {
        return workRoot == null ? WorkContext.getCurrent().getPath() : workRoot;
    }
}
