package com.fr.stable.script;

/**
 * The tool a report engine passes along while it analyses how cells expand.
 */
public interface ExTool {
}
