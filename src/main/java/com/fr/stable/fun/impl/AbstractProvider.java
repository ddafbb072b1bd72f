package com.fr.stable.fun.impl;

import com.fr.stable.fun.mark.Mutable;

/**
 * Base of the Mutable extension implementations. By default an implementation is marked by its
 * class name.
 */
public abstract class AbstractProvider implements Mutable {

    @Override
    public String mark4Provider() {
        return getClass().getName();
    }
}
