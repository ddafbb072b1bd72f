/*
 * Wires the attachment module on start and unwires it on stop. Start picks the cluster store in
 * cluster mode, else the local store plus a local clean job, and picks the shared clean strategy
 * when the repository is shared or the node is clustered, else the local one. It then calls
 * deleteAllAttachmentFiles and registers the cache manager provider. Stop clears store, provider
 * and strategy; prepare registers the cluster clean job under the cluster monitor key.
 */
package com.fr.cache.activator;

import com.fr.cache.AttachmentSource;
import com.fr.cache.StoreSelector;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cache.quartz.AttachmentCleanJobHelper;
import com.fr.cache.quartz.ClusterAttachmentCleanJob;
import com.fr.cache.store.ClusterAttachStore;
import com.fr.cache.store.LocalAttachStore;
import com.fr.cache.strategy.LocalCleanStrategy;
import com.fr.cache.strategy.SharedCleanStrategy;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.assist.monitor.ClusterMonitorKey;
import com.fr.cluster.engine.assist.monitor.ClusterScheduleJob;
import com.fr.data.cache.AttachmentCacheManagerFactory;
import com.fr.data.cache.AttachmentCacheManagerImpl;
import com.fr.io.context.ResourceModuleContext;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;

public class AttachmentActivator extends Activator implements Prepare {
    @Override
    public void start() {
        if (ClusterBridge.isClusterMode()) {
            StoreSelector.set(ClusterAttachStore.getClusterStore());
        } else {
            StoreSelector.set(LocalAttachStore.getInstance());
            AttachmentCleanJobHelper.addLocalCleanJob();
        }
        if (ResourceModuleContext.getConfig().isRepoShared() || ClusterBridge.isClusterMode()) {
            AttachmentSource.setCleanStrategy(SharedCleanStrategy.getStrategy());
        }else {
            AttachmentSource.setCleanStrategy(LocalCleanStrategy.getStrategy());
        }
        AttachmentFileManager.getManager().deleteAllAttachmentFiles();
        AttachmentCacheManagerFactory.setProvider(AttachmentCacheManagerImpl.getInstance());
    }

    @Override
    public void stop() {
        // After this, AttachmentSource calls get whatever StoreSelector.select returns for an
        // unset store.
        StoreSelector.set(null);
        AttachmentCacheManagerFactory.setProvider(null);
        AttachmentSource.setCleanStrategy(null);
    }

    @Override
    public void prepare() {
        addMutable(ClusterMonitorKey.KEY, new ClusterScheduleJob[] {ClusterAttachmentCleanJob.build()});
    }
}
