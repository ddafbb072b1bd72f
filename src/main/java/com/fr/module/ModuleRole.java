package com.fr.module;

/**
 * A role that one module of the program plays; the program's start gives the role to a module.
 */
public enum ModuleRole {
    /**
     * Keeps the configurations (the configuration database).
     */
    Config;

    /**
     * Whether a running module of the program plays this role.
     */
    public boolean isRunning() {
        return ModuleContext.isRunning(this);
    }
}
