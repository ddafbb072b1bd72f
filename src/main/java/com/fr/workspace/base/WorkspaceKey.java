package com.fr.workspace.base;

import com.fr.module.BaseStableKey;
import com.fr.workspace.pool.WorkRPCRegister;

/**
 * Keys of the workspace: {@link #RPC} holds the services that remote designers may call.
 */
public class WorkspaceKey extends BaseStableKey<WorkRPCRegister<?>> {

    public static final WorkspaceKey RPC = new WorkspaceKey();

    private WorkspaceKey() {
    }
}
