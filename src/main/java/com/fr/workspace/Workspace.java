package com.fr.workspace;

import com.fr.rpc.ExceptionHandler;

/**
 * The place the program works in: the home folder that holds config/, embed/, logs/ and the
 * resources. {@link WorkContext} holds the current one.
 */
public interface Workspace {

    /**
     * The path of the home folder.
     */
    String getPath();

    /**
     * Whether the files are on this machine (not reached through a server).
     */
    boolean isLocal();

    /**
     * Whether the program runs from a WAR deployed in an outside servlet container.
     */
    boolean isWarDeploy();

    /**
     * Releases what the workspace holds; called when another workspace replaces it.
     */
    void close();

    /**
     * The workspace's implementation of a service type (an interface marked {@code WorkspaceAPI}):
     * for a workspace on a server, a proxy that calls the server's. Null when the workspace offers
     * none, and callers then use their own.
     */
    <T> T get(Class<T> type);

    /**
     * As {@link #get(Class)}; the handler decides what a failed remote call answers.
     */
    <T> T get(Class<T> type, ExceptionHandler handler);
}
