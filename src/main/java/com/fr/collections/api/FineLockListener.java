/*
 * No-argument callback passed to FineLock's listener hooks.
 */
package com.fr.collections.api;

public interface FineLockListener {
    void call();
}
