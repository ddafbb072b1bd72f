package com.fr.store.impl;

import com.fr.store.Lock;

/**
 * Base of the state service locks.
 */
public abstract class AbstractLock implements Lock {
}
