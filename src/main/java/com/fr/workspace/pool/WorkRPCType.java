package com.fr.workspace.pool;

/**
 * How a workspace service may run: {@link #Local} ones may also run on the calling side when a
 * remote call of them fails; {@link #Remote} ones run only where they are registered.
 */
public enum WorkRPCType {
    Local,
    Remote
}
