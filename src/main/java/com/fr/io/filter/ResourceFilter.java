package com.fr.io.filter;

import com.fr.io.base.ResourcePaths;
import com.fr.stable.Filter;

/**
 * Accepts the relative paths that are resources, as {@link ResourcePaths} declares them; such
 * paths are served by the resource repository instead of the local workspace.
 */
public class ResourceFilter implements Filter<String> {

    private static final ResourceFilter INSTANCE = new ResourceFilter();

    private ResourceFilter() {
    }

    public static ResourceFilter getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(String path) {
        return ResourcePaths.isResource(path);
    }
}
