package com.fr.io.sync.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.io.SyncModuleContext;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.sync.SyncContext;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.io.utils.MD5Calculator;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.jgroups.Address;
import org.jgroups.JChannel;

import java.util.concurrent.Future;

/**
 * The file sync of this node: sends changes, support and consistency requests to the other nodes
 * over the sync channel, and writes the changes they send.
 */
public class ResourceSyncHelper {

    private static volatile ResourceSyncCluster cluster;
    private static volatile ResourceSyncReceiver receiver;
    private static volatile JChannel channel;

    private ResourceSyncHelper() {
    }

    /**
     * Starts the sync over the channel (before it connects).
     */
    public static synchronized void open(JChannel channel) {
        ResourceSyncHelper.channel = channel;
        cluster = new ResourceSyncCluster(channel);
        receiver = new ResourceSyncReceiver(channel, cluster);
    }

    /**
     * Stops the sync and closes its channel.
     */
    public static synchronized void close() {
        if (receiver != null) {
            receiver.close();
            receiver = null;
        }
        if (cluster != null) {
            cluster.close();
            cluster = null;
        }
    }

    /**
     * Sends the change to every other node.
     *
     * @return true once every node has written it
     */
    public static Future<Boolean> sync(DiffElement element) {
        ResourceSyncCluster current = cluster;
        if (current == null) {
            return new NoneFuture();
        }
        return current.sendWithFuture(null, new SyncMessage(23, element.getPath(), element));
    }

    /**
     * Asks the calibration node (every other node when none is set) for its version of the file.
     *
     * @return true once it has been written here
     */
    public static Future<Boolean> reqSupportSync(DiffElement element) {
        ResourceSyncCluster current = cluster;
        if (current == null) {
            return new NoneFuture();
        }
        return current.sendWithFuture(calibration(current), new SyncMessage(20, element.getPath(), element));
    }

    /**
     * Asks the other nodes whether they hold the resource as this node does; the answers are fired
     * as {@code SyncCacheEvents.CONSISTENCE_CHECKED}.
     */
    public static void reqCheckConsistence(ConsistenceEntry entry) {
        ResourceSyncCluster current = cluster;
        if (current != null) {
            current.send(null, new SyncMessage(20, "ConsistenceCheck_" + entry.getPath(), entry));
        }
    }

    /**
     * Asks the calibration node for the differences of its resources from this architecture.
     */
    public static void reqBootstrap(ResourceArchitectureProvider architecture) {
        ResourceSyncCluster current = cluster;
        Address[] dest = current == null ? null : calibration(current);
        if (dest != null) {
            current.send(dest, new SyncMessage(20, "BootstrapSync_" + System.currentTimeMillis(), architecture));
        }
    }

    /**
     * Sends a change made by hand on this node, unless it is a change another node sent.
     */
    public static void syncModification(DiffElement element) {
        String digest = element.getType() == 1 ? StringUtils.EMPTY : MD5Calculator.calculateMD5(element.getData());
        if (!SyncDeduplicationHub.getInstance().consume(element.getPath(), digest)) {
            sync(element);
        }
    }

    /**
     * Writes a change sent by another node to the repository under the sync layer and to the
     * architecture.
     *
     * @param backup whether a file replaced or deleted is kept in the sync backup folder first
     */
    public static void persist(DiffElement element, boolean backup) {
        SyncContext context = SyncModuleContext.getFsyncContext();
        ResourceRepository sub = context.getSub();
        String path = element.getPath();
        String fullPath = StableUtils.pathJoin(sub.getWorkRoot(), path);
        switch (element.getType()) {
            case 0:
            case 2:
                byte[] data = element.getData() == null ? ArrayUtils.EMPTY_BYTE_ARRAY : element.getData();
                keepBackup(sub, path, fullPath, backup);
                SyncDeduplicationHub.getInstance().record(path, MD5Calculator.calculateMD5(data));
                sub.write(fullPath, data);
                context.getArchitecture().refresh(path);
                break;
            case 1:
                keepBackup(sub, path, fullPath, backup);
                SyncDeduplicationHub.getInstance().record(path, StringUtils.EMPTY);
                sub.delete(fullPath);
                context.getArchitecture().remove(path);
                break;
            case 4:
                sub.createDirectory(fullPath);
                context.getArchitecture().add(path);
                break;
            default:
                break;
        }
        FineLoggerFactory.getLogger().info("[Resource] {} is synced.", element);
    }

    private static void keepBackup(ResourceRepository sub, String path, String fullPath, boolean backup) {
        if (backup && sub.exist(fullPath) && !sub.isDirectory(fullPath)) {
            String backupPath = StableUtils.pathJoin(sub.getWorkRoot(), ResourceSyncConfig.getInstance().getSyncBackupPath(), path);
            sub.write(backupPath, sub.readFully(fullPath));
        }
    }

    /**
     * The address of the calibration node, or null (every other node) when none is set or it is
     * this node.
     */
    private static Address[] calibration(ResourceSyncCluster current) {
        String id = ResourceSyncConfig.getInstance().getCalibrationNode();
        if (StringUtils.isEmpty(id) || ClusterBridge.getView() == null) {
            return null;
        }
        ClusterNode node = ClusterBridge.getView().getNodeById(id);
        if (node == null || node.equals(ClusterBridge.getView().getCurrent())) {
            return null;
        }
        return new Address[]{ClusterEngineUtils.transformAddress(node, channel.getView().getMembers())};
    }
}
