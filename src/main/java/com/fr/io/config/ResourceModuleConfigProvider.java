package com.fr.io.config;

/**
 * The stored settings of the resource module.
 */
public interface ResourceModuleConfigProvider {

    /**
     * The root folder of the repository that serves this node, or null when none is stored.
     */
    String getWorkRoot();
}
