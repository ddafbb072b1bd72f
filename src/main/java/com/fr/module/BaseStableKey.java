package com.fr.module;

/**
 * Key of a group of values that activators share through the module registry: one activator adds
 * values under the key ({@code addMutable}), others read them ({@code findMutable}).
 * Keys are compared by identity, so each key is a single constant instance.
 */
public abstract class BaseStableKey<T> {

    protected BaseStableKey() {
    }
}
