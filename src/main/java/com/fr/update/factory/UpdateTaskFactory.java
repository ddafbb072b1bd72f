package com.fr.update.factory;

import com.fr.update.base.UpdateTaskAttr;

/**
 * Makes the task creator of the updates of one type.
 */
public interface UpdateTaskFactory {

    UpdateTaskCreator create(UpdateTaskAttr attr);
}
