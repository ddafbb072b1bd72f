package com.fr.update.base;

/**
 * Where the update archives are: archives (relative to the workspace) that may hold an
 * {@code update.zip}.
 */
public interface UpdateSourcePath {

    String[] getPaths();
}
