package com.fr.store.impl;

import com.fr.stable.fun.mark.API;
import com.fr.store.Store;

/**
 * Base of the stores: the API level and layer of the Store extension point.
 */
@API(level = Store.CURRENT_LEVEL)
public abstract class AbstractStore implements Store {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
