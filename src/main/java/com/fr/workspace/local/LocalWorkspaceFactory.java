package com.fr.workspace.local;

import com.fr.workspace.Workspace;
import com.fr.workspace.WorkspaceFactory;

import java.io.File;

/**
 * Makes local workspaces over folders of this machine.
 */
public class LocalWorkspaceFactory implements WorkspaceFactory {

    private static final LocalWorkspaceFactory INSTANCE = new LocalWorkspaceFactory();

    public static LocalWorkspaceFactory getInstance() {
        return INSTANCE;
    }

    private LocalWorkspaceFactory() {
    }

    /**
     * A workspace over the folder, made if missing.
     */
    public Workspace build(File folder) {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("Cannot make the workspace folder " + folder.getAbsolutePath());
        }
        return new LocalWorkspace(folder);
    }
}
