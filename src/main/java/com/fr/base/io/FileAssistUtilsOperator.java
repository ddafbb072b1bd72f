package com.fr.base.io;

import com.fr.workspace.base.WorkspaceAPI;

/**
 * The file helpers of a workspace, as a service that remote designers call.
 */
@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_File_Assist")
public interface FileAssistUtilsOperator {
}
