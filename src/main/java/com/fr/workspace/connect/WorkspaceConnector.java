package com.fr.workspace.connect;

/**
 * Connects to a remote workspace.
 */
public interface WorkspaceConnector {
}
