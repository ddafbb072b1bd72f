package com.fr.io.base.arch;

import com.fr.event.Event;

/**
 * A resource of the workspace created, deleted or changed outside the program, fired with its
 * {@link DiffElement}.
 */
public enum ModificationEvent implements Event<DiffElement> {
    CREATED,
    DELETED,
    UPDATED
}
