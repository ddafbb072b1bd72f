package com.fr.update.base;

import java.util.List;

/**
 * The workspace folder that the updates are extracted into.
 */
public interface UpdateUnit {

    /**
     * The attributes of the updates in the folder, each with its folder as source path.
     */
    List<UpdateTaskAttr> read();

    /**
     * The folder, relative to the workspace.
     */
    String getPath();

    boolean delete();
}
