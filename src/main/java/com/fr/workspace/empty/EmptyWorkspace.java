package com.fr.workspace.empty;

import com.fr.rpc.ExceptionHandler;
import com.fr.stable.StringUtils;
import com.fr.workspace.Workspace;

/**
 * The workspace before any is chosen: no folder, nothing local.
 */
public class EmptyWorkspace implements Workspace {

    private static final EmptyWorkspace INSTANCE = new EmptyWorkspace();

    public static EmptyWorkspace getInstance() {
        return INSTANCE;
    }

    private EmptyWorkspace() {
    }

    @Override
    public String getPath() {
        return StringUtils.EMPTY;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean isWarDeploy() {
        return false;
    }

    @Override
    public void close() {
    }

    /**
     * No workspace, no service.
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
