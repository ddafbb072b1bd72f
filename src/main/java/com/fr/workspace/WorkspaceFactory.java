package com.fr.workspace;

/**
 * Makes workspaces of one kind; the current factory is set with {@link WorkContext#setFactory}.
 */
public interface WorkspaceFactory {
}
