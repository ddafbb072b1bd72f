/*
 * Holds the process-wide workspace state in static fields: the active workspace, its factory,
 * connector, work resource, message handler and a version string. Getters return empty defaults
 * where the workspace or resource is unset. switchTo moves between workspaces and fires events
 * around the change. Message handling and validator registration are passed to the handler and
 * fail when none is set.
 */
package com.fr.workspace;

import com.fr.event.EventDispatcher;
import com.fr.rpc.Invocation;
import com.fr.stable.AssistUtils;
import com.fr.stable.Validator;
import com.fr.workspace.connect.WorkspaceConnector;
import com.fr.workspace.connect.WorkspaceMessageHandler;
import com.fr.workspace.empty.EmptyWorkResource;
import com.fr.workspace.empty.EmptyWorkspace;
import com.fr.workspace.resource.WorkResource;

/**
 * 工作环境
 */
public abstract class WorkContext {
    private volatile static WorkspaceFactory factory;
    private volatile static Workspace current;
    private volatile static WorkspaceConnector connector;
    private volatile static WorkResource resource;
    private volatile static WorkspaceMessageHandler messageListener;
    private static String version;

    /**
     * Never returns null: until a workspace has been switched to, callers get the shared
     * EmptyWorkspace instance.
     */
    public static Workspace getCurrent() {
        if (current == null) {
            return EmptyWorkspace.getInstance();
        }
        return current;
    }

    public static WorkspaceFactory getFactory() {
        return factory;
    }

    public static WorkspaceConnector getConnector() {
        return connector;
    }

    /**
     * Falls back to EmptyWorkResource when either the resource or the current workspace is unset,
     * so a resource set before any switchTo is not handed out yet.
     */
    public static WorkResource getWorkResource() {
        return null == resource || null ==current?  EmptyWorkResource.getInstance(): resource;
    }

    /**
     * @param workspace the workspace to be switchTo
     */
    public static void switchTo(Workspace workspace) {
        switchTo(workspace, null);
    }

    /**
     * A null workspace, or one equal to the current one, is ignored: no events fire and the
     * callback does not run. Otherwise BeforeSwitch fires with the old workspace before it is
     * closed, so listeners still see it open. The field is then replaced and AfterSwitch fires
     * with the new one.
     */
    public static void switchTo(Workspace workspace, WorkContextCallback callback) {
        if (workspace != null && !AssistUtils.equals(current, workspace)) {
            if (current != null) {
                EventDispatcher.fire(WorkspaceEvent.BeforeSwitch, current);
                current.close();
            }
            current = workspace;
            EventDispatcher.fire(WorkspaceEvent.AfterSwitch, current);
            if (callback != null) {
                callback.done();
            }
        }
    }

    public static void setFactory(WorkspaceFactory factory) {
        WorkContext.factory = factory;
    }

    public static void setConnector(WorkspaceConnector connector) {
        WorkContext.connector = connector;
    }

    public static void setWorkResource(WorkResource resource) {
        WorkContext.resource = resource;
    }

    public static void setMessageHandler(WorkspaceMessageHandler messageListener) {
        WorkContext.messageListener = messageListener;
    }

    public static byte[] handleMessage(byte[] bytes) {
        if (null == messageListener) {
            throw new RuntimeException("Invalid server.");
        }
        return messageListener.handleMessage(bytes);
    }

    public static void registerValidator(Validator<Invocation> validator) {
        if (null == messageListener) {
            throw new RuntimeException("Invalid server.");
        }
        messageListener.registerValidator(validator);
    }

    public static String getVersion() {
        return WorkContext.version;
    }

    public static void setVersion(String version) {
        WorkContext.version = version;
    }

}
