package com.fr.io.lock;

/**
 * The lock factory of the resource module on this node.
 */
public class ResourceLockFactory implements LockFactory {

    private static final ResourceLockFactory INSTANCE = new ResourceLockFactory();

    private ResourceLockFactory() {
    }

    public static ResourceLockFactory getInstance() {
        return INSTANCE;
    }
}
