package com.fr.workspace;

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
}
