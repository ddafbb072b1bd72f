package com.fr.update.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The places of update archives that the activators added.
 */
public class UpdateSourceManager {

    private static final UpdateSourceManager INSTANCE = new UpdateSourceManager();

    private final List<UpdateSourcePath> sourcePaths = new ArrayList<>();

    private UpdateSourceManager() {
    }

    public static UpdateSourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(UpdateSourcePath sourcePath) {
        if (sourcePath != null) {
            sourcePaths.add(sourcePath);
        }
    }

    /**
     * The archives now at the places, each once, in the order the places were added.
     */
    public synchronized Iterable<String> getSourcePaths() {
        Set<String> paths = new LinkedHashSet<>();
        for (UpdateSourcePath sourcePath : sourcePaths) {
            Collections.addAll(paths, sourcePath.getPaths());
        }
        return paths;
    }
}
