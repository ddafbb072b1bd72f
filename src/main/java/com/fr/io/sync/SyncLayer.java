package com.fr.io.sync;

import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.io.SyncModuleContext;
import com.fr.io.arch.ArchLayer;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ModificationEvent;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.layer.ComponentLayer;
import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.sync.cluster.ResourceSyncHelper;
import com.fr.io.sync.repository.SyncRepository;
import org.jgroups.JChannel;

/**
 * The cluster file sync layer: a channel of its own to the other nodes and, while the layer is
 * active, a {@link SyncRepository} over the repository in service that sends every change to the
 * other nodes before making it. Files changed by hand, as the architecture's watcher reports
 * them, are sent as well.
 */
public class SyncLayer implements ComponentLayer<SyncContext> {

    static final String SYNC_REPO_NAME = "RESOURCE_SYNC";

    private final ArchLayer archLayer;
    private SyncContext context;

    private final Listener<DiffElement> modificationListener = new Listener<DiffElement>() {
        @Override
        public void on(Event event, DiffElement element) {
            ResourceSyncHelper.syncModification(element);
        }
    };

    public SyncLayer(ArchLayer archLayer) {
        this.archLayer = archLayer;
    }

    @Override
    public void construct() {
        context = new SyncContext(archLayer.getArchitecture(), ResourceModuleContext.getRealCurrentRepo());
        JChannel channel = JChannelFactory.build(ProtocolStackType.FSYNC);
        ResourceSyncHelper.open(channel);
        try {
            channel.connect(ProtocolStackType.FSYNC.getName());
        } catch (Exception e) {
            ResourceSyncHelper.close();
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void activate() {
        if (ResourceModuleContext.getFactory(SyncRepositoryFactory.IDENTITY) == null) {
            ResourceModuleContext.addFactory(new SyncRepositoryFactory());
        }
        try {
            ProfileFactory.create(SyncRepositoryFactory.IDENTITY, SYNC_REPO_NAME,
                    context.getSub().getWorkRoot()).install().apply(RepositoryApplyPolicy.DISPOSABLE);
        } catch (RepositoryException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        EventDispatcher.listen(ModificationEvent.CREATED, modificationListener);
        EventDispatcher.listen(ModificationEvent.UPDATED, modificationListener);
        EventDispatcher.listen(ModificationEvent.DELETED, modificationListener);
        ResourceSyncHelper.reqBootstrap(context.getArchitecture());
    }

    @Override
    public void passive() {
        EventDispatcher.stopListen(modificationListener);
        try {
            ResourceModuleManager.getInstance().discard(SYNC_REPO_NAME);
        } catch (RepositoryException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void destruct() {
        ResourceModuleManager.getInstance().uninstall(SYNC_REPO_NAME);
        ResourceSyncHelper.close();
    }

    @Override
    public SyncContext entrance() {
        return context;
    }

    /**
     * Makes the sync repository over the repository in service when it is made.
     */
    private static class SyncRepositoryFactory extends SimpleRepositoryFactory {

        private static final long serialVersionUID = -1385420756927339028L;

        static final String IDENTITY = "SYNC";

        SyncRepositoryFactory() {
            super(IDENTITY);
        }

        @Override
        public ResourceRepository produce(String repoName, String workRoot) {
            SyncContext context = SyncModuleContext.getFsyncContext();
            return new SyncRepository(repoName, context.getSub(), context.getArchitecture());
        }
    }
}
