/*
 * Tracks and drives the layers built over the repository in service: the architecture, cache and
 * sync components, which are started and stopped through ComponentsLauncher by a summed "mod"
 * value. build works out which components are needed from the cache mode and the cluster state,
 * while destroy stops whatever is actually running. Every status change fires BUILD_COMPLETED with
 * a flag that is true only for COMPLETED. setCacheMode and setCalibrationNode save config in a
 * transaction and forward to ClusterResourceAssist only when the value changed. rebuildCache and
 * rebuildArch restart components in place.
 */
package com.fr.io;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.event.EventDispatcher;
import com.fr.io.arch.ArchContext;
import com.fr.io.base.events.SyncCacheEvents;
import com.fr.io.base.layer.Component;
import com.fr.io.base.layer.ComponentsLauncher;
import com.fr.io.base.rpc.ClusterResourceAssist;
import com.fr.io.cache.CacheContext;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.sync.SyncContext;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 资源管理层总体配置
 */
public class SyncModuleContext {

    /**
     * The field is volatile, so a status written during build or rebuild is visible to readers in
     * other threads.
     */
    private static volatile BuildStatus buildStatus = BuildStatus.NEEDLESS;

    public static BuildStatus getBuildStatus() {
        return buildStatus;
    }

    public static boolean isBuildCompleted() {
        return buildStatus == BuildStatus.COMPLETED;
    }

    /**
     * The event also fires for UNCOMPLETED and NEEDLESS, carrying false.
     */
    private static void setBuildStatus(BuildStatus buildStatus) {
        SyncModuleContext.buildStatus = buildStatus;
        EventDispatcher.fire(SyncCacheEvents.BUILD_COMPLETED, isBuildCompleted());
    }

    /**
     * 启动数据管理层
     */
    public static void build() {
        // When nothing is needed the mod is 0 and build returns early; the status stays as it was
        // and no event fires. If startByMod throws, the status is left at UNCOMPLETED.
        int initialMod = getInitialMod();
        if (initialMod < 1) {
            return;
        }
        setBuildStatus(BuildStatus.UNCOMPLETED);
        ComponentsLauncher.startByMod(initialMod);
        setBuildStatus(BuildStatus.COMPLETED);
    }

    public static void destroy() {
        setBuildStatus(BuildStatus.UNCOMPLETED);
        ComponentsLauncher.stopByMod(getWorkingMod());
        setBuildStatus(BuildStatus.NEEDLESS);
    }

    private static int getInitialMod() {
        int mod = 0;
        // 是否需要缓存和同步
        mod += shouldBuildArch() ? Component.ARCH.power() : 0;
        // 是否需要缓存
        mod += shouldCacheResource() ? Component.CACHE.power() : 0;
        // 是否需要同步
        mod += shouldSyncResource() ? Component.FSYNC.power() : 0;
        return mod;
    }

    /**
     * Sums the power of the components that are running now, which is 0 when none run. destroy and
     * rebuildArch use this value instead of recomputing from config, which may have changed since
     * build.
     */
    private static int getWorkingMod() {
        int mod = 0;
        for (Component m : ComponentsLauncher.collectComponents()) {
            mod += m.power();
        }
        return mod;
    }

    public static ArchContext getArchContext() {
        return (ArchContext) ComponentsLauncher.getLayer(Component.ARCH).entrance();
    }

    public static CacheContext getCacheContext() {
        return (CacheContext) ComponentsLauncher.getLayer(Component.CACHE).entrance();
    }

    public static SyncContext getFsyncContext() {
        return (SyncContext) ComponentsLauncher.getLayer(Component.FSYNC).entrance();
    }

    private static boolean shouldCacheResource() {
        return getCacheMode() != CacheMode.NONE;
    }

    private static boolean shouldSyncResource() {
        // Sync is needed only in cluster mode when the repository is not shared between nodes.
        return ClusterBridge.isClusterMode() && !ResourceModuleContext.getConfig().isRepoShared();
    }

    private static boolean shouldBuildArch() {
        return shouldCacheResource() || shouldSyncResource();
    }

    /**
     * 集群环境下修改缓存依赖
     */
    public synchronized static void setCacheMode(CacheMode mode) throws Exception {
        // The flag carries the result out of the transaction worker, because the anonymous class
        // cannot assign a local variable. The cluster is told only when the mode actually changed.
        final AtomicBoolean setDone = new AtomicBoolean(false);

        Configurations.update(new WorkerAdaptor(ResourceCacheConfig.class) {
            @Override
            public void run() {
                if (mode != SyncModuleContext.getCacheMode()) {
                    ResourceCacheConfig.getInstance().setMode(mode);
                    FineLoggerFactory.getLogger().info("[Resource] CACHE MODE {} IS SET.", mode);
                    setDone.set(true);
                } else {
                    FineLoggerFactory.getLogger().info("[Resource] CACHE MODE IS NOT CHANGED.");
                }
            }
        });
        if (setDone.get()) {
            ClusterResourceAssist.getInstance().setCacheMode(mode);
        }
    }

    /**
     * 集群环境下切换校准节点
     * @param nodeId 节点id
     */
    public synchronized static void setCalibrationNode(String nodeId) throws Exception {
        // The node must be present in the cluster view and be in the Member state. Otherwise the
        // call fails before any config is written.
        if (!checkNodeID(nodeId)) {
            throw new IllegalArgumentException(StringUtils.messageFormat("[Resource] Node {} is not exist or not ready.", nodeId));
        }
        final AtomicBoolean setDone = new AtomicBoolean(false);
        Configurations.update(new WorkerAdaptor(ResourceSyncConfig.class) {
            @Override
            public void run() {
                if (!nodeId.equals(ResourceSyncConfig.getInstance().getCalibrationNode())) {
                    ResourceSyncConfig.getInstance().setCalibrationNode(nodeId);
                    FineLoggerFactory.getLogger().info("[Resource] Calibration node {} is set.", nodeId);
                    setDone.set(true);
                } else {
                    FineLoggerFactory.getLogger().info("[Resource] Calibration node is not changed.");
                }
            }
        });
        if (setDone.get()) {
            ClusterResourceAssist.getInstance().setCalibrationNode(nodeId);
        }
    }

    private static boolean checkNodeID(String nodeId) {
        ClusterNode nodeById = ClusterBridge.getView().getNodeById(nodeId);
        return nodeById != null && nodeById.getState() == ClusterNodeState.Member;
    }

    public static CacheMode getCacheMode() {
        return ResourceCacheConfig.getInstance().getMode();
    }

    /**
     * The architecture component is kept running while every other running component is stopped,
     * and CACHE is then added or dropped according to mode. With {ARCH, CACHE, FSYNC} running and
     * mode NONE, CACHE and FSYNC stop, ARCH is activated and FSYNC starts again. With nothing
     * running and a caching mode, ARCH and CACHE are started.
     */
    public static void rebuildCache(CacheMode mode) {
        setBuildStatus(BuildStatus.UNCOMPLETED);
        Set<Component> components = new HashSet<Component>(ComponentsLauncher.collectComponents());
        boolean containArch = components.remove(Component.ARCH);
        ComponentsLauncher.stopComponents(components.toArray(new Component[0]));
        if (mode == CacheMode.NONE) {
            components.remove(Component.CACHE);
        } else {
            if (!containArch) {
                components.add(Component.ARCH);
            }
            components.add(Component.CACHE);
        }
        if (containArch) {
            ComponentsLauncher.activateComponents(Component.ARCH);
        }
        ComponentsLauncher.startComponents(components.toArray(new Component[0]));
        setBuildStatus(BuildStatus.COMPLETED);
    }

    /**
     * 按当前工作中的组件重新启动数据管理层
     */
    public static void rebuildArch(String id) {
        setBuildStatus(BuildStatus.UNCOMPLETED);
        // The mod is taken once before stopping, so exactly the components that were running are
        // started again.
        int workingMod = getWorkingMod();
        ComponentsLauncher.stopByMod(workingMod);
        ComponentsLauncher.startByMod(workingMod);
        setBuildStatus(BuildStatus.COMPLETED);
    }

     /**
      * NEEDLESS means no layers are needed or they have been destroyed, UNCOMPLETED covers a start
      * or restart in progress, and COMPLETED follows a finished start.
      */
     enum BuildStatus {
         NEEDLESS,
         COMPLETED,
         UNCOMPLETED
    }
}
