package com.fr.workspace;

/**
 * Told when {@link WorkContext#switchTo(Workspace, WorkContextCallback)} has switched.
 */
public interface WorkContextCallback {

    void done();
}
