/*
 * Receives cluster messages for file synchronization, unwraps each SyncMessage (alone or inside a
 * List) and hands it to a fixed thread pool, where an integer event code routes it to a handler.
 * Requests (20) are answered with data messages (23): a bootstrap difference set against the local
 * resource architecture, a full file, or a consistency verdict. Incoming data is persisted through
 * ResourceSyncHelper and answered with event 24. Event 24 is passed to the shared
 * ResourceSyncCluster's confirmReceived, and acknowledgements (21) are either logged or answered
 * with event 22. All sending and confirmation bookkeeping goes through that one cluster object.
 */
package com.fr.io.sync.cluster;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.EventDispatcher;
import com.fr.io.SyncModuleContext;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.DiffUtils;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.base.events.SyncCacheEvents;
import com.fr.io.base.msg.FsyncMessagePublisher;
import com.fr.io.monitor.ResourceEntry;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 监听cluster消息，分析处理
 *
 */
public class ResourceSyncReceiver extends ReceiverAdapter {

    /**
     * Threshold for bootstrap responses: above 100 differences they go out as lists of at most 100
     * and each list is waited on; at or below it, each difference goes out as its own message.
     */
    private static final int BATCH_MSG_SIZE = 100;
    /**
     * Only ever placed into the alert JSON under "#template_id#".
     */
    private static final String TEMPLATE_ID = "368";
    private final ResourceSyncCluster SYNC_CLUSTER;
    /**
     * Shared by every handle call; its size comes from ResourceSyncConfig, and close shuts it
     * down.
     */
    private final ExecutorService HANDLING_THREAD_POOL;

    ResourceSyncReceiver(JChannel channel, ResourceSyncCluster cluster) {
        // From here on JGroups delivers receive and viewAccepted callbacks to this instance.
        channel.setReceiver(this);
        this.SYNC_CLUSTER = cluster;
        this.HANDLING_THREAD_POOL = Executors.newFixedThreadPool(ResourceSyncConfig.getInstance().getReceivePoolSize(),
                new NamedThreadFactory(this.getClass().getSimpleName()));
    }

    @Override
    public void receive(Message msg) {
        // An empty payload is rejected before getObject tries to deserialize it.
        if (msg == null || msg.getLength() == 0) {
            FineLoggerFactory.getLogger().error("[Resource] Message received is empty.");
            return;
        }
        Object o = msg.getObject();
        if (o == null) {
            FineLoggerFactory.getLogger().error("[Resource] Message {}'s data object is null.", msg);
            return;
        }
        Address address = msg.getSrc();
        if (address == null) {
            FineLoggerFactory.getLogger().error("[Resource] Message {}'s address is null.", msg);
            return;
        }
        if (o instanceof SyncMessage) {
            this.handle((SyncMessage) o, address);
            return;
        }
        // Every element of a list payload is attributed to the same source address;
        // non-SyncMessage elements are logged and skipped while the rest are still handled.
        if (o instanceof List) {
            for (Object each : (List) o) {
                if (each instanceof SyncMessage) {
                    this.handle((SyncMessage) each, address);
                } else {
                    FineLoggerFactory.getLogger().error("[Resource] Unknown message type:{}.", each.getClass());
                }
            }
            return;
        }
        FineLoggerFactory.getLogger().error("[Resource] Unknown message received:{}.", msg);
    }

    /**
     * 针对sync消息的处理
     *
     */
    private void handle(SyncMessage msg, Address address) {
        // Persisting and sending run on pool threads, not on the thread that called receive.
        // Exceptions are logged so the pool thread stays usable. With more than one thread,
        // messages may be processed out of arrival order.
        this.HANDLING_THREAD_POOL.submit(() -> {
            try {
                this.handleSyncMessage(msg, address);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        });
    }

    private void handleSyncMessage(SyncMessage msg, Address address) {
        int event = msg.getEvent();
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Resource] Process received {} message of key: {}.", msg.getEventName(), msg.getKey());
        }
        // Codes 20 to 24 map to request, ack, receipt, data and ok; any other code is ignored
        // without a log entry or reply.
        switch (event) {
            case 20:
                this.handleSyncReq(msg, address);
                break;
            case 21:
                this.handleSyncAck(msg, address);
                break;
            case 22:
                this.handleSyncRcv(msg, address);
                break;
            case 23:
                this.handleSyncData(msg, address);
                break;
            case 24:
                this.handleSyncOK(msg, address);
                break;
            default:
                break;
        }
    }

    /**
     * 处理某一事件发生的通知
     */
    private void handleSyncOK(SyncMessage msg, Address address) {
        if (msg != null) {
            // An event 24 reply from a peer completes the sending side's bookkeeping in the
            // cluster object.
            this.SYNC_CLUSTER.confirmReceived(msg, address);
        }
    }

    /**
     * 消息接收回执
     */
    private void handleSyncRcv(SyncMessage msg, Address address) {
    }

    /**
     * 处理数据
     */
    private void handleSyncData(SyncMessage msg, Address address) {
        Serializable data = msg.getData();
        // Null data produces no persistence and no reply.
        if (data != null) {
            Address[] addresses = {address};
            if (data instanceof DiffElement) {
                ResourceSyncHelper.persist((DiffElement) data, msg.isRequireBackup());
                // A single element is confirmed locally here and also answered with event 24
                // below.
                this.SYNC_CLUSTER.confirmReceived(msg, address);
            } else if (data instanceof List) {
                List l = (List) data;
                FineLoggerFactory.getLogger().info("[Resource] Batch message {} of {} DiffElements is received.", msg.getKey(), l.size());
                // Elements are persisted one by one in list order; for a list, the event 24 reply
                // below is the only acknowledgement sent.
                for (DiffElement diffElement : (List<DiffElement>) l) {
                    ResourceSyncHelper.persist(diffElement, msg.isRequireBackup());
                }
            } else if (data instanceof ConsistenceEntry) {
                // A ConsistenceEntry under any other key prefix is neither confirmed nor
                // dispatched, but it still receives the event 24 reply.
                if (msg.getKey().startsWith("ConsistenceCheck_")) {
                    this.SYNC_CLUSTER.confirmReceived(msg, address);
                    EventDispatcher.fire(SyncCacheEvents.CONSISTENCE_CHECKED, (ConsistenceEntry) data);
                }
            } else {
                // Returning here skips the event 24 reply for unrecognised data types.
                FineLoggerFactory.getLogger().error("[Resource] Unknown sync data message type: {}.", data.getClass());
                return;
            }
            // The reply carries the incoming key back with event 24 and no data.
            this.SYNC_CLUSTER.send(addresses, new SyncMessage(24, msg.getKey(), null));
        }
    }

    /**
     * 处理同步请求，根据key来判别目录比较或者资源支援
     */
    private void handleSyncReq(SyncMessage msg, Address address) {
        Serializable data = msg.getData();
        String key = msg.getKey();
        // The type of the data selects the handler; null data or an unmatched type is dropped
        // without a reply.
        if (data != null) {
            Address[] addresses = {address};
            if (data instanceof ResourceArchitectureProvider) {
                this.handleBootstrapMsg(addresses, key, data);
            } else if (data instanceof ResourceEntry) {
                this.handleBootstrapEntryMsg(addresses, key, data);
            } else if (data instanceof DiffElement) {
                this.handleSupportMsg(addresses, key, data);
            } else if (data instanceof ConsistenceEntry) {
                this.handleConsistentCheckReq(addresses, key, data);
            }
        }
    }

    /**
     * 处理同步通知消息：收到其它节点同步资源的ACK
     */
    private void handleSyncAck(SyncMessage msg, Address address) {
        if (this.checkShouldReceive(msg.getKey())) {
            // "BootstrapSyncAck" is the key rspSyncAck uses, carrying the difference count; every
            // other ack is answered with a receipt (event 22).
            if (msg.getKey().equals("BootstrapSyncAck")) {
                this.processBootstrapAck(msg, address);
            } else {
                this.SYNC_CLUSTER.send(new Address[]{address}, new SyncMessage(22, msg.getKey(), null));
            }
        }
    }

    /**
     * 针对消息为一致性校验相关消息作出处理
     *
     * @param addresses 消息源
     * @param key       消息的key
     * @param data      消息内容
     */
    private void handleConsistentCheckReq(Address[] addresses, String key, Serializable data) {
        // 请求端
        if (key.startsWith("ConsistenceCheck_")) {
            // ret stays false when only one side has an entry for the path.
            boolean ret = false;
            ConsistenceEntry consistenceEntry = (ConsistenceEntry) data;
            ResourceEntry calibrationResource = consistenceEntry.getEntry();
            ResourceEntry master = SyncModuleContext.getFsyncContext().getArchitecture().get(consistenceEntry.getPath());
            if (calibrationResource != null && master != null) {
                ret = calibrationResource.getDigest().equals(master.getDigest());
                FineLoggerFactory.getLogger().info("[Resource] Request node {}'s digest is {}, and current node's digest is {}.",
                        addresses[0], calibrationResource.getDigest(), master.getDigest());
            } else if (calibrationResource == null && master == null) {
                // A path missing on both nodes counts as consistent.
                ret = true;
                FineLoggerFactory.getLogger().info("[Resource] {} is not exist at both local and remote {}", consistenceEntry.getPath(), addresses[0]);
            }
            consistenceEntry.setConsistence(ret);
            // The verdict goes back as a data message under the same key, so the requester's
            // handleSyncData fires CONSISTENCE_CHECKED.
            this.SYNC_CLUSTER.send(addresses, new SyncMessage(23, key, consistenceEntry));
        } else {
            FineLoggerFactory.getLogger().error("[Resource] Unknown consistence check message.");
        }
    }

    /**
     * 支援完整文件
     *
     * @param addresses 消息源
     * @param key       消息的key
     * @param data      消息内容
     */
    private void handleSupportMsg(Address[] addresses, String key, Serializable data) {
        DiffElement diffElement = ((DiffElement) data);
        DiffElement send;
        // If the file exists locally, a type 0 element with its full bytes is sent; otherwise a
        // path-only type 1 element is sent, which the log message says the requester will back up
        // and remove.
        if (ResourceIOUtils.exist(diffElement.getPath())) {
            send = new DiffElement(0, diffElement.getPath(), ResourceIOUtils.readBytes(diffElement.getPath()));
        } else {
            FineLoggerFactory.getLogger().warn("[Resource] {} is not exist at calibration node yet, {} will backup and remove it."
                    , diffElement.getPath(), addresses[0]);
            send = new DiffElement(1, diffElement.getPath());
        }
        SyncMessage message = new SyncMessage(23, key, send, true);
        // Unlike rspBootstrapBatch, the returned future is not waited on.
        this.SYNC_CLUSTER.sendWithFuture(addresses, message);
    }

    /**
     * 初次全量同步ack消息处理，在同步端开始数据同步准备，仅打条log
     *
     * @param msg     消息内容
     * @param address 消息源
     */
    private void processBootstrapAck(SyncMessage msg, Address address) {
        Serializable obj = msg.getData();
        // The Integer is the difference count sent by rspSyncAck on the other node.
        if (obj instanceof Integer) {
            FineLoggerFactory.getLogger().info("[Resource] {} bootstrap sync files will send from {}.", obj, address);
        } else {
            FineLoggerFactory.getLogger().error("[Resource] Unknown sync request message type: {}.", obj.getClass());
        }
    }

    /**
     * 对ResourceEntry进行比较获取DiffElement列表
     *
     * @param resourceEntry 消息内容
     * @return 列表
     */
    private List<DiffElement> diff(ResourceEntry resourceEntry) {
        // The local entry for the same path is compared against the received one; DiffUtils gets
        // the local entry first.
        ResourceEntry local = SyncModuleContext.getFsyncContext().getArchitecture().get(resourceEntry.getPath());
        return DiffUtils.getDiffElements(local, resourceEntry);
    }

    /**
     * 收到校准节点的资源表
     *
     * @param addresses 消息源
     * @param key       消息的key
     * @param data      消息内容
     */
    private void handleBootstrapEntryMsg(Address[] addresses, String key, Serializable data) {
        if (key.startsWith("BootstrapSync_")) {
            this.rspBootstrapMsg(addresses, this.diff((ResourceEntry) data));
        } else {
            FineLoggerFactory.getLogger().error("[Resource] Unknown bootstrap message.");
        }
    }

    /**
     * 收到校准节点的资源目录。同步破损文件信息
     *
     * @param addresses 消息源
     * @param key       消息的key
     * @param data      消息内容
     */
    private void handleBootstrapMsg(Address[] addresses, String key, Serializable data) {
        if (key.startsWith("BootstrapSync_")) {
            ResourceArchitectureProvider diff = (ResourceArchitectureProvider) data;
            // Diffs the whole local architecture against the received one, instead of a single
            // entry.
            List<DiffElement> elements = SyncModuleContext.getFsyncContext().getArchitecture().diff(diff);
            this.rspBootstrapMsg(addresses, elements);
        } else {
            FineLoggerFactory.getLogger().error("[Resource] Unknown bootstrap message.");
        }
    }

    private void rspBootstrapMsg(Address[] addresses, List<DiffElement> elements) {
        // Type 3 elements are dropped; every other type is sent back to the requester.
        List<DiffElement> toSend = new ArrayList<>();
        for (DiffElement element : elements) {
            if (element.getType() != 3) {
                toSend.add(element);
            }
        }

        // The ack goes out before any data and even with a count of 0, so the requester always
        // learns how many files to expect.
        this.rspSyncAck(addresses, toSend);
        if (toSend.isEmpty()) {
            FineLoggerFactory.getLogger().info("[Resource] No differences(compares to {}) for bootstrap sync.", addresses[0]);
            return;
        } else {
            FineLoggerFactory.getLogger().info("[Resource] {} different files found, sync now.", toSend.size());
        }

        // Example: 250 differences go out as three batches of 100, 100 and 50, sent one after
        // another; 80 differences go out as 80 single messages.
        if (toSend.size() > BATCH_MSG_SIZE) {
            List<DiffElement> batch = new ArrayList<>();
            for (DiffElement each : toSend) {
                // File bytes are read only as each element is added, so at most 100 filled
                // elements are held in a batch at a time.
                batch.add(this.fillDiffElement(each));
                if (batch.size() == BATCH_MSG_SIZE) {
                    this.rspBootstrapBatch(addresses, batch);
                    // The list is cleared and reused only after rspBootstrapBatch has waited on
                    // the send.
                    batch.clear();
                }
            }
            // Sends the remainder that did not fill a full batch.
            if (batch.size() > 0) {
                this.rspBootstrapBatch(addresses, batch);
            }
            FineLoggerFactory.getLogger().info("[Resource] Batch bootstrap message of {} DiffElements is send to {}.", toSend.size(), addresses[0]);
        } else {
            for (DiffElement each : toSend) {
                DiffElement d = this.fillDiffElement(each);
                // Single messages use the element's path as key and are not waited on.
                this.rspBootstrapSingle(addresses, d);
                FineLoggerFactory.getLogger().info("[Resource] Single bootstrap message of {}:{} is send to {}.", d.getTypeName(), d.getPath(), addresses[0]);
            }
        }
        // The alert is raised only when differences were found; it names the requesting node and
        // the configured sync backup path.
        final String name = ClusterEngineUtils.transformAddress(addresses[0]).getName();
        final String path = ResourceSyncConfig.getInstance().getSyncBackupPath();
        JSONObject jsonObject = JSONObject.create();
        jsonObject.put("#node_name#", name);
        jsonObject.put("#directory#", path);
        jsonObject.put("#template_id#", TEMPLATE_ID);
        FsyncMessagePublisher.getInstance().alertException(jsonObject, "Fine-Core_Resource_bootstrap_inconsistent", name, path);
    }

    private void rspSyncAck(Address[] addresses, List<DiffElement> elements) {
        try {
            // Failures are logged and swallowed, so the difference data is still sent even if the
            // ack fails.
            this.SYNC_CLUSTER.send(addresses, new SyncMessage(
                    21, "BootstrapSyncAck", elements.size()));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void rspBootstrapBatch(Address[] addresses, List<DiffElement> elements) {
        // Objects.hash wraps the list in a one-element array, so the key is "BATCH_" followed by
        // 31 plus the list's hashCode, which depends on its contents.
        final String key = "BATCH_" + Objects.hash(elements);
        SyncMessage message = new SyncMessage(23, key, (Serializable) elements, true);
        Future future = this.SYNC_CLUSTER.sendWithFuture(addresses, message);
        try {
            // Blocks this pool thread for up to ten minutes per batch; a timeout or failure is
            // logged and the next batch is sent anyway.
            future.get(10, TimeUnit.MINUTES);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void rspBootstrapSingle(Address[] addresses, DiffElement element) {
        SyncMessage message = new SyncMessage(23, element.getPath(), element, true);
        this.SYNC_CLUSTER.send(addresses, message);
    }

    private DiffElement fillDiffElement(DiffElement diffElement) {
        int type = diffElement.getType();
        String path = diffElement.getPath();
        // Only types 0 and 2 with a non-empty path get file contents attached; every other element
        // is returned unchanged.
        if (StringUtils.isNotEmpty(path) && (0 == type || 2 == type)) {
            byte[] bytes = ResourceIOUtils.readBytes(path);
            return new DiffElement(type, path, bytes);
        }
        return diffElement;
    }

    /**
     * you can do other check here, then you can let this method return boolean value
     */
    private boolean checkShouldReceive(String key) {
        return true;
    }

    /**
     * 关闭sync message监听，线程池停止
     */
    public void close() {
        // shutdown lets already queued tasks finish but makes later submit calls from handle throw
        // RejectedExecutionException.
        this.HANDLING_THREAD_POOL.shutdown();
    }

    @Override
    public void viewAccepted(View view) {
        // Example: with a limit of 3 and a view of 4 members, the error is logged unless one
        // member's ID equals the configured calibration node.
        if (view.getMembers().size() > ResourceSyncConfig.getInstance().getNodesLimit()) {
            List<ClusterNode> nodes = ClusterEngineUtils.translateMembers(view.getMembers());
            boolean find = false;
            for (ClusterNode clusterNode : nodes) {
                if (clusterNode.getID().equals(ResourceSyncConfig.getInstance().getCalibrationNode())) {
                    find = true;
                }
            }
            if (!find) {
                FineLoggerFactory.getLogger().error("[Resource] Node counts exceed limit counts {}, please use file server instead of file sync."
                        , ResourceSyncConfig.getInstance().getNodesLimit());
            }
        }
    }

}
