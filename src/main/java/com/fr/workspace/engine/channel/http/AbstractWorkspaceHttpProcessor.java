package com.fr.workspace.engine.channel.http;

/**
 * Base of the HTTP processors.
 */
public abstract class AbstractWorkspaceHttpProcessor implements WorkspaceHttpProcessor {
}
