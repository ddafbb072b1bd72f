package com.fr.update.base;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;

/**
 * The program's archives: the jar and zip files in the workspace's {@code lib} folder.
 */
public class DefaultSourcePath implements UpdateSourcePath {

    private static final String LIB = "lib";

    @Override
    public String[] getPaths() {
        String[] names = ResourceIOUtils.list(LIB, new Filter<String>() {
            @Override
            public boolean accept(String name) {
                return name.endsWith(".jar") || name.endsWith(".zip");
            }
        });
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = StableUtils.pathJoin(LIB, names[i]);
        }
        return paths;
    }
}
