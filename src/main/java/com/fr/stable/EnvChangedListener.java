package com.fr.stable;

/**
 * Told when the working environment (workspace) of the program changes.
 */
public interface EnvChangedListener {

    void envChanged();
}
