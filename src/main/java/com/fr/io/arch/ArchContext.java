package com.fr.io.arch;

import com.fr.io.base.arch.ResourceArchitectureProvider;

/**
 * What the architecture layer offers: the architecture of the resources in service.
 */
public class ArchContext {

    private final ResourceArchitectureProvider architecture;

    public ArchContext(ResourceArchitectureProvider architecture) {
        this.architecture = architecture;
    }

    public ResourceArchitectureProvider getArchitecture() {
        return architecture;
    }
}
