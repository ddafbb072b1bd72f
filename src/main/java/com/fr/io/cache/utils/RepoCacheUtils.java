package com.fr.io.cache.utils;

import com.fr.io.context.ResourceModuleContext;
import com.fr.io.utils.RepositoryUtils;
import com.fr.stable.StringUtils;

/**
 * Helpers of the resource cache and sync layers.
 */
public class RepoCacheUtils {

    private RepoCacheUtils() {
    }

    /**
     * The key of a repository path: the path relative to the work root of the module, with
     * forward slashes and no slash at either end, the same on every node.
     */
    public static String pathToKey(String path) {
        String key = RepositoryUtils.formatWindowsSeparator(path == null ? StringUtils.EMPTY : path);
        String root = RepositoryUtils.formatWindowsSeparator(ResourceModuleContext.getConfig().getWorkRoot());
        if (StringUtils.isNotEmpty(root)) {
            while (root.length() > 1 && root.endsWith("/")) {
                root = root.substring(0, root.length() - 1);
            }
            if (key.equals(root)) {
                return StringUtils.EMPTY;
            }
            if (key.startsWith(root + "/")) {
                key = key.substring(root.length() + 1);
            }
        }
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }
}
