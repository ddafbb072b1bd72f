package com.fr.update.base;

public enum UpdateTaskTypes implements UpdateTaskType {
    /**
     * The update's resources are copied into the workspace.
     */
    Default
}
