package com.fr.base.io;

/**
 * The file helpers of this program's workspace.
 */
public class FileAssistUtils implements FileAssistUtilsOperator {
}
