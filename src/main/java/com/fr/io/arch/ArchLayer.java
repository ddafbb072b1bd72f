package com.fr.io.arch;

import com.fr.io.base.layer.ComponentLayer;
import com.fr.io.base.watch.ResourceWatcher;
import com.fr.io.context.ResourceModuleContext;

/**
 * The first layer: reads the architecture of the resources of the repository in service and
 * keeps it up to date with a {@link ResourceWatcher} while it is active.
 */
public class ArchLayer implements ComponentLayer<ArchContext> {

    private ResourceArchitecture architecture;
    private ArchContext context;

    @Override
    public void construct() {
        architecture = new ResourceArchitecture(ResourceModuleContext.getRealCurrentRepo());
        architecture.setMonitor(new ResourceWatcher(architecture));
        context = new ArchContext(architecture);
    }

    @Override
    public void activate() {
        architecture.getMonitor().start();
    }

    /**
     * A stopped watcher cannot start again, so a fresh one waits for the next activate.
     */
    @Override
    public void passive() {
        architecture.getMonitor().stop();
        architecture.setMonitor(new ResourceWatcher(architecture));
    }

    @Override
    public void destruct() {
        architecture.getMonitor().stop();
    }

    @Override
    public ArchContext entrance() {
        return context;
    }

    public ResourceArchitecture getArchitecture() {
        return architecture;
    }
}
