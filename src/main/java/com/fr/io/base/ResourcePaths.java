package com.fr.io.base;

import com.fr.stable.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The folders of the workspace, relative to its root, that are declared as resource folders or
 * as folders kept out of the resources. A path belongs to the nearest registered folder that
 * holds it.
 */
public class ResourcePaths {

    private static final String SLASH = "/";

    private static final Map<String, Boolean> PATHS = new ConcurrentHashMap<String, Boolean>();

    private ResourcePaths() {
    }

    /**
     * @param path     a folder relative to the workspace root, such as "reportlets"
     * @param resource whether the files in it are resources (true) or kept out of them (false)
     */
    public static void register(String path, boolean resource) {
        String key = normalize(path);
        if (StringUtils.isNotEmpty(key)) {
            PATHS.put(key, resource);
        }
    }

    /**
     * Whether the relative path is or lies in a folder registered as a resource folder. For
     * example, with "reportlets" registered as true, "reportlets" and "reportlets/a/b.cpt" are
     * resources and "reportlets2/b.cpt" is not.
     */
    public static boolean isResource(String path) {
        String current = normalize(path);
        while (StringUtils.isNotEmpty(current)) {
            Boolean resource = PATHS.get(current);
            if (resource != null) {
                return resource;
            }
            int index = current.lastIndexOf(SLASH);
            current = index < 0 ? null : current.substring(0, index);
        }
        return false;
    }

    /**
     * Forward slashes only, without "./", leading or trailing slashes.
     */
    private static String normalize(String path) {
        if (path == null) {
            return null;
        }
        String result = path.replace('\\', '/');
        while (result.startsWith("./")) {
            result = result.substring(2);
        }
        while (result.startsWith(SLASH)) {
            result = result.substring(1);
        }
        while (result.endsWith(SLASH)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
