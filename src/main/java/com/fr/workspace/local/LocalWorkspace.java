package com.fr.workspace.local;

import com.fr.rpc.ExceptionHandler;
import com.fr.workspace.Workspace;

import java.io.File;

/**
 * A workspace over a folder of this machine. Two local workspaces over the same folder are equal.
 */
public class LocalWorkspace implements Workspace {

    private final String path;

    LocalWorkspace(File folder) {
        this.path = folder.getAbsoluteFile().toPath().normalize().toString();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    /**
     * The folder is served as it is on disk, never from a WAR.
     */
    @Override
    public boolean isWarDeploy() {
        return false;
    }

    /**
     * A folder holds nothing to release.
     */
    @Override
    public void close() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalWorkspace && ((LocalWorkspace) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "local:" + path;
    }

    /**
     * The services run in this program, so the callers use their own.
     */
    @Override
    public <T> T get(Class<T> type) {
        return null;
    }

    @Override
    public <T> T get(Class<T> type, ExceptionHandler handler) {
        return null;
    }
}
