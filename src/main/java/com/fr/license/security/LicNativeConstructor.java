/*
 * Loads a native library once, during class initialization, from a path resolved through
 * JvmAgentUtil.findAgentPath; construct is empty and only triggers that initialization.
 */
package com.fr.license.security;

import com.fr.jvm.util.JvmAgentUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Hidden;

@Hidden
public class LicNativeConstructor {
    static {
        loadNativeLib();
    }

    public static void construct() {
    }

    private static void loadNativeLib() {
        FineLoggerFactory.getLogger().debug("Privacy lib's Classloader is {} ", LicNativeConstructor.class.getClassLoader());
        try {
            String path = JvmAgentUtil.findAgentPath("FinePrivacy");
            // If no path resolves, path is null, and System.load throws, which the catch below
            // handles.
            System.load(path);
            FineLoggerFactory.getLogger().debug("{} loaded successfully", path);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            FineLoggerFactory.getLogger().error("{} loaded failed");
        }
    }
}
