package com.fr.base;

import com.fr.general.FRFont;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

import java.io.File;

/**
 * The context of the report model: the common operator over the current workspace, and the
 * default values that new report objects start with.
 */
public class FRContext {

    private static final CommonOperator COMMON_OPERATOR = new LocalCommonOperator();
    private static final DefaultValues DEFAULT_VALUES = new DefaultValues();

    private FRContext() {
    }

    /**
     * The operator on the current workspace (the local one: its folder on this machine).
     */
    public static CommonOperator getCommonOperator() {
        return COMMON_OPERATOR;
    }

    public static DefaultValues getDefaultValues() {
        return DEFAULT_VALUES;
    }

    /**
     * The common operations on a workspace.
     */
    public interface CommonOperator {

        /**
         * The name of the licence file under the workspace's resources folder.
         */
        String getLicenseName();

        /**
         * The folder of the web application, the parent of the workspace folder (WEB-INF).
         */
        String getWebRootPath();
    }

    /**
     * The values new report objects start with.
     */
    public static class DefaultValues {

        private FRFont frFont = FRFont.getInstance();

        public FRFont getFRFont() {
            return frFont;
        }

        public void setFRFont(FRFont frFont) {
            this.frFont = frFont;
        }
    }

    /**
     * The operator over the workspace that {@link WorkContext} holds.
     */
    private static class LocalCommonOperator implements CommonOperator {

        private static final String LICENSE_NAME = "license.lic";

        @Override
        public String getLicenseName() {
            return LICENSE_NAME;
        }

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
