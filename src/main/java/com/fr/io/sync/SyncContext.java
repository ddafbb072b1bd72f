package com.fr.io.sync;

import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.repository.ResourceRepository;

/**
 * What the file sync layer offers: the architecture it keeps the nodes consistent with, and the
 * repository that the files synced from other nodes are written to.
 */
public class SyncContext {

    private final ResourceArchitectureProvider architecture;
    private final ResourceRepository sub;

    public SyncContext(ResourceArchitectureProvider architecture, ResourceRepository sub) {
        this.architecture = architecture;
        this.sub = sub;
    }

    public ResourceArchitectureProvider getArchitecture() {
        return architecture;
    }

    public ResourceRepository getSub() {
        return sub;
    }
}
