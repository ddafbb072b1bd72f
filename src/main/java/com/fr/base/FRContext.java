package com.fr.base;

import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

import java.io.File;

/**
 * The context of the report model: the common operator over the current workspace.
 */
public class FRContext {

    private static final CommonOperator COMMON_OPERATOR = new LocalCommonOperator();

    private FRContext() {
    }

    /**
     * The operator on the current workspace (the local one: its folder on this machine).
     */
    public static CommonOperator getCommonOperator() {
        return COMMON_OPERATOR;
    }

    /**
     * The common operations on a workspace.
     */
    public interface CommonOperator {

        /**
         * The folder of the web application, the parent of the workspace folder (WEB-INF).
         */
        String getWebRootPath();
    }

    /**
     * The operator over the workspace that {@link WorkContext} holds.
     */
    private static class LocalCommonOperator implements CommonOperator {

        @Override
        public String getWebRootPath() {
            Workspace workspace = WorkContext.getCurrent();
            if (workspace == null || workspace.getPath() == null) {
                return null;
            }
            return new File(workspace.getPath()).getAbsoluteFile().getParent();
        }
    }
}
