package com.fr.module.extension;

import com.fr.module.Activator;

/**
 * An activator whose whole work is done in prepare(): start and stop do nothing.
 */
public abstract class PrepareAdaptor extends Activator implements Prepare {

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
