package com.fr.workspace;

import com.fr.workspace.local.LocalWorkspaceFactory;
import org.junit.rules.TemporaryFolder;

/**
 * A temporary folder that the work context switches to, as a local workspace, when the folder is made.
 */
public class TemporaryHome extends TemporaryFolder {

    @Override
    protected void before() throws Throwable {
        super.before();
        WorkContext.switchTo(LocalWorkspaceFactory.getInstance().build(getRoot()));
    }
}
