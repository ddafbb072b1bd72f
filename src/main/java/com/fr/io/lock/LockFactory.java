package com.fr.io.lock;

/**
 * The source of the locks that the resource module's parts take; a part of the module's context.
 */
public interface LockFactory {
}
