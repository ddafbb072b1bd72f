package com.fr.stable.fun.impl;

import com.corundumstudio.socketio.store.MemoryStoreFactory;
import com.corundumstudio.socketio.store.StoreFactory;
import com.fr.stable.fun.StateServiceComponent;
import com.fr.stable.fun.mark.API;

/**
 * Base of the state service components: the API level, the mark, and a socket.io store factory
 * in memory.
 */
@API(level = StateServiceComponent.CURRENT_LEVEL)
public abstract class AbstractStateServiceComponent implements StateServiceComponent {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public String mark4Provider() {
        return getClass().getName();
    }

    @Override
    @Deprecated
    public StoreFactory getStoreFactory() {
        return new MemoryStoreFactory();
    }
}
