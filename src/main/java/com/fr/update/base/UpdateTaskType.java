package com.fr.update.base;

/**
 * The type of an update, which chooses the factory of its tasks.
 */
public interface UpdateTaskType {
}
