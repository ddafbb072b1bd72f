/*
 * Sends serialized SyncMessage objects over a JGroups channel to the other cluster nodes and, for
 * tracked sends, waits for each receiver to confirm. sendWithFuture hands the message to a sender
 * pool, which registers a SyncEntity under the message key in sendingSyncEntities and sends to
 * each address still in the channel view; confirmReceived records replies on that entity. A
 * checker thread scans the map at a fixed rate, drops finished entities, and on timeout schedules
 * a resend to unconfirmed addresses until the retry count runs out. Callers block on the returned
 * SyncFuture, which waits on the entity's monitor.
 */
package com.fr.io.sync.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.io.base.msg.FsyncMessagePublisher;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * resources sync cluster
 */
public class ResourceSyncCluster {
    /**
     * Initial capacity of the in-flight map; the map still grows past this.
     */
    private static final int SENDING_ENTITY_INIT_SIZE = 500;

    /**
     * Put into the alert payload that SyncFuture.get publishes on final failure.
     */
    public static final String TEMPLATE_ID = "367";
    /**
     * Delay in milliseconds between a timeout being detected and the resend running.
     */
    private final long RETRY_INTERVAL;
    private final JChannel J_CHANNEL;
    /**
     * In-flight tracked sends keyed by SyncMessage.getKey(); an entry stays until all its
     * addresses confirm or its retries are used up.
     */
    private final Map<String, SyncEntity> sendingSyncEntities;
    private final ExecutorService SEND_POOL;
    private final ScheduledExecutorService CHECKER_SCHEDULER;
    private final ScheduledExecutorService RETRY_SCHEDULER;
    /**
     * Set at the end of the constructor and cleared by close; sendWithFuture refuses to send while
     * it is false.
     */
    private volatile boolean inited;

    ResourceSyncCluster(JChannel channel) {
        this.sendingSyncEntities = new ConcurrentHashMap<>(SENDING_ENTITY_INIT_SIZE);
        this.J_CHANNEL = channel;
        this.RETRY_INTERVAL = ResourceSyncConfig.getInstance().getRetryInterval();
        this.SEND_POOL = ModuleContext.getExecutor().newFixedThreadPool(ResourceSyncConfig.getInstance().getSendPoolSize(),
                new NamedThreadFactory("ResourceSyncCluster_Sender"));
        this.CHECKER_SCHEDULER = ModuleContext.getExecutor().newSingleThreadScheduledExecutor(
                new NamedThreadFactory("ResourceSyncCluster_Checker"));
        this.RETRY_SCHEDULER = ModuleContext.getExecutor().newScheduledThreadPool(ResourceSyncConfig.getInstance().getRetryPoolSize(),
                new NamedThreadFactory("ResourceSyncCluster_Retry"));
        // The checker starts at once and then runs every send-check interval on its single thread,
        // so scans never overlap.
        this.CHECKER_SCHEDULER.scheduleAtFixedRate(new SendingChecker(), 0,
                ResourceSyncConfig.getInstance().getSendingCheckInterval(), TimeUnit.MILLISECONDS);
        this.inited = true;
        FineLoggerFactory.getLogger().info("[Resource] ResourceSyncCluster inited!");
    }

    /**
     * The future resolves true once every destination acknowledges. A null dest means every other
     * node in the cluster view. An empty destination set or an uninitialised cluster gives a
     * NoneFuture instead.
     */
    final Future<Boolean> sendWithFuture(Address[] dest, final SyncMessage syncMessage) {
        if (!inited) {
            FineLoggerFactory.getLogger().error("[Resource] ResourceSyncCluster not inited!");
            return new NoneFuture();
        }
        if (dest == null) {
            dest = getDestinations();
        }
        if (dest.length == 0) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] No siblings to sync future for {}.", syncMessage);
            }
            return new NoneFuture();
        }
        return replicate(dest, syncMessage);
    }

    private Future<Boolean> replicate(Address[] dest, final SyncMessage syncMessage) {
        try {
            // Blocks until the sender task has registered the entity and sent to each address, so
            // the returned SyncFuture only waits for acknowledgements; any failure in the task
            // ends as a NoneFuture.
            Future<SyncEntity> future = SEND_POOL.submit(new SendTask(dest, syncMessage));
            SyncEntity entity = future.get();
            return new SyncFuture(entity);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new NoneFuture();
        }
    }

    private class SendTask implements Callable<SyncEntity> {
        final Address[] ADDRESSES;
        final SyncMessage SYNC_MESSAGE;

        SendTask(Address[] dest, SyncMessage message) {
            this.ADDRESSES = dest;
            this.SYNC_MESSAGE = message;
        }

        @Override
        public SyncEntity call() throws Exception {
            // If a message with the same key is already in flight, its existing entity and
            // original address list are reused, while the message is still sent to this task's
            // addresses.
            SyncEntity entity = sendingSyncEntities.computeIfAbsent(SYNC_MESSAGE.getKey(),
                    s -> new SyncEntity(ADDRESSES, SYNC_MESSAGE));
            for (Address address : ADDRESSES) {
                if (validAddress(address)) {
                    sendMsgTo(address, SYNC_MESSAGE);
                } else {
                    // Addresses that have left the view are marked confirmed at once, so they
                    // cannot hold the entity open until timeout.
                    entity.confirm(address);
                    FineLoggerFactory.getLogger().error("[Resource] {} is not at current view, ignored.", address);
                }
            }
            return entity;
        }
    }

    /**
     * Untracked delivery: nothing is registered for confirmation. The checker uses it for resends,
     * so the original entity keeps collecting replies.
     */
    public final void send(Address[] dest, final SyncMessage syncMessage) {
        if (syncMessage == null) {
            FineLoggerFactory.getLogger().error("[Resource] syncMessage should not be null.");
            return;
        }
        if (dest == null) {
            dest = getDestinations();
        }
        if (dest.length == 0) {
            FineLoggerFactory.getLogger().info("[Resource] No siblings to sync for {}", syncMessage);
            return;
        }
        for (Address address : dest) {
            if (validAddress(address)) {
                sendMsgTo(address, syncMessage);
            } else {
                FineLoggerFactory.getLogger().error("[Resource] {} is not at current view", address);
            }
        }
    }

    private void sendMsgTo(Address addr, SyncMessage syncMessage) {
        try {
            // The source is set to this channel's own address and the payload is the SyncMessage
            // serialized with JGroups Util; send errors are only logged, so a failed send shows up
            // later as a timeout and retry.
            Message msg = new Message(addr, J_CHANNEL.getAddress(),
                    Util.objectToByteBuffer(syncMessage));
            J_CHANNEL.send(msg);
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Resource] {} is send to {}.", syncMessage, addr);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Marks srcAddress confirmed on the in-flight entity with this message's key; replies for keys
     * already removed, or from addresses outside the entity's list, have no effect.
     */
    void confirmReceived(SyncMessage message, Address srcAddress) {
        SyncEntity entity = sendingSyncEntities.get(message.getKey());
        if (entity != null) {
            entity.confirm(srcAddress);
        }
    }

    /**
     * Membership is checked against the live JGroups view at call time.
     */
    private boolean validAddress(Address address) {
        return J_CHANNEL.getView().containsMember(address);
    }

    /**
     * Takes every node in the ClusterBridge view except the current one and maps it to its JGroups
     * address among the channel's current members.
     */
    private Address[] getDestinations() {
        List<ClusterNode> nodes = ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode clusterNode) {
                return !clusterNode.equals(ClusterBridge.getView().getCurrent());
            }
        });
        List<Address> addressList = new ArrayList<>();
        for (ClusterNode node : nodes) {
            addressList.add(ClusterEngineUtils.transformAddress(node, J_CHANNEL.getView().getMembers()));
        }
        return addressList.toArray(new Address[0]);
    }

    private class SendingChecker implements Runnable {
        @Override
        public void run() {
            // Removal goes through the iterator, which ConcurrentHashMap allows while senders add
            // new entries.
            Iterator<Map.Entry<String, SyncEntity>> it = sendingSyncEntities.entrySet().iterator();
            while (it.hasNext()) {
                SyncEntity entity = it.next().getValue();
                // Holding the entity's monitor makes notifyAll legal and keeps confirm and
                // SyncFuture.get from interleaving with the check-and-remove.
                synchronized (entity) {
                    // Completed entities wake their waiting futures and leave the map; timeout()
                    // then returns false for them, so the block below is skipped.
                    if (entity.done()) {
                        entity.notifyAll();
                        it.remove();
                    }
                    if (entity.timeout()) {
                        // Example: with a retry count of 2, the first and second timeouts each
                        // resend and count down to 1, then 0; the third timeout takes the else
                        // branch and the send is reported failed.
                        if (entity.shouldRetry()) {
                            FineLoggerFactory.getLogger().info("[Resource] Sync {} timeout, retrying...",
                                    entity.getMessage());
                            // The resend goes only to the addresses unconfirmed when it is scheduled. The entity
                            // stays in the map, so replies to the resent message still reach it.
                            // The timeout clock restarts inside retry(), when the task is scheduled,
                            // so later checker passes do not schedule it again.
                            final Address[] unchecked = entity.retry();
                            RETRY_SCHEDULER.schedule(() -> send(unchecked, entity.getMessage()), RETRY_INTERVAL, TimeUnit.MILLISECONDS);
                        } else {
                            // Wakes waiting futures so they see a timeout with no retries left and
                            // report failure.
                            entity.notifyAll();
                            it.remove();
                            FineLoggerFactory.getLogger().error("[Resource] Send {} failed after retried.",
                                    entity.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the channel before stopping the pools, then clears tracked sends and marks the
     * cluster uninitialised, so later sendWithFuture calls return a NoneFuture.
     */
    public void close() {
        J_CHANNEL.close();
        SEND_POOL.shutdown();
        CHECKER_SCHEDULER.shutdown();
        RETRY_SCHEDULER.shutdown();
        sendingSyncEntities.clear();
        inited = false;
        SyncDeduplicationHub.getInstance().close();
        FineLoggerFactory.getLogger().info("[Resource] ResourceSyncCluster closed!");
    }

    // SyncEntity 是用于进行 retry 的载体
    private static class SyncEntity implements Serializable {

        private static final long serialVersionUID = -3336965425459265677L;

        /**
         * Milliseconds allowed since start before an unconfirmed entity counts as timed out; read
         * from config once per entity.
         */
        private final long SEND_TIMEOUT;
        /**
         * Resends still allowed; retry() decrements it.
         */
        private volatile int retryCount;
        private final ReceivedCheckList CHECK_LIST;
        /**
         * Start of the current wait window; retry() resets it.
         */
        private volatile long start;
        private final SyncMessage message;

        SyncEntity(Address[] dest, SyncMessage message) {
            this.SEND_TIMEOUT = ResourceSyncConfig.getInstance().getSendTimeout();
            this.retryCount = ResourceSyncConfig.getInstance().getRetryCount();
            this.CHECK_LIST = new ReceivedCheckList(dest);
            this.start = System.currentTimeMillis();
            this.message = message;
        }

        /**
         * Only addresses from the original list change state, and the confirmation that completes
         * the list wakes any SyncFuture waiting on this entity.
         */
        void confirm(Address dest) {
            synchronized (this) {
                CHECK_LIST.check(dest);
                if (done()) {
                    notifyAll();
                }
            }
        }

        boolean done() {
            synchronized (this) {
                return CHECK_LIST.allChecked();
            }
        }

        /**
         * Restarts the window and spends one retry before returning the still-unconfirmed
         * addresses, all under the monitor, so a concurrent confirm either lands before the
         * snapshot or after it.
         */
        Address[] retry() {
            synchronized (this) {
                FineLoggerFactory.getLogger().info("[Resource] {} will retry.", message.getKey());
                reset();
                retryCount--;
                return CHECK_LIST.getUnchecked();
            }
        }

        boolean shouldRetry() {
            return retryCount > 0;
        }

        boolean started() {
            return start >= System.currentTimeMillis();
        }

        /**
         * Example: with SEND_TIMEOUT 5000 and start at t, an unconfirmed entity times out from
         * t+5001 onward, but a done entity never does.
         */
        boolean timeout() {
            synchronized (this) {
                return !done() && System.currentTimeMillis() - start > SEND_TIMEOUT;
            }
        }

        private void reset() {
            synchronized (this) {
                start = System.currentTimeMillis();
            }
        }

        public SyncMessage getMessage() {
            return message;
        }

    }

    private static class SyncFuture implements Future<Boolean> {
        /**
         * Wait cap in milliseconds for the no-argument get; hitting it returns false instead of
         * throwing.
         */
        private static final long SYNC_RETRY_TIMEOUT = 60 * 1000L;
        private final SyncEntity syncEntity;

        SyncFuture(SyncEntity syncEntity) {
            this.syncEntity = syncEntity;
        }

        @Override
        public boolean cancel(boolean b) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isCancelled() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isDone() {
            return syncEntity.done();
        }

        @Override
        public Boolean get() throws InterruptedException, ExecutionException {
            try {
                return get(SYNC_RETRY_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                return false;
            }
        }

        @Override
        public Boolean get(long l, @NotNull TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
            // The timeout bounds the whole call, measured from syncStart, while each wait may wake
            // early on notifyAll from confirm or the checker. Example: get(60, SECONDS) gives a
            // timeout of 60000, so an unfinished entity waits up to 60000 ms per pass, and the
            // next pass returns false once more than 60000 ms have passed.
            long syncStart = System.currentTimeMillis();
            long timeout = timeUnit.toMillis(l);
            do {
                synchronized (syncEntity) {
                    if (System.currentTimeMillis() - syncStart > timeout) {
                        FineLoggerFactory.getLogger().error("[Resource] Timeout to retrieve sync result of {}.",
                                syncEntity.getMessage());
                        return false;
                    }
                    // Failure is final only when the current window has expired and no retries
                    // remain; then an alert carrying this machine's ID and TEMPLATE_ID is
                    // published before returning false.
                    if (syncEntity.timeout() && !syncEntity.shouldRetry()) {
                        FineLoggerFactory.getLogger().error("[Resource] Timeout to retrieve sync result of {} after retried.",
                                syncEntity.getMessage());

                        JSONObject jo = JSONObject.create();
                        jo.put("#node_name#", MachineMarker.currentID());
                        jo.put("#template_id#", TEMPLATE_ID);
                        FsyncMessagePublisher.getInstance().alertException(jo, "Fine-Core_Resource_sync_failed", MachineMarker.currentID());
                        return false;
                    }
                    if (!syncEntity.done()) {
                        syncEntity.wait(timeout);
                    } else {
                        // event 20 is a support request
                        if (syncEntity.getMessage().getEvent() == 20) {
                            FineLoggerFactory.getLogger().info("[Resource] Support request {} success.", syncEntity.getMessage());
                        } else {
                            FineLoggerFactory.getLogger().info("[Resource] Sync {} to cluster success.", syncEntity.getMessage());
                        }
                        return true;
                    }
                }
            } while (true);
        }
    }

    /**
     * Per-destination confirmation flags for one entity; null addresses are dropped at init, so an
     * empty or all-null list starts, and stays, fully checked.
     */
    private static class ReceivedCheckList {
        private final Address[] dest;
        private final Map<Address, Boolean> checkMap;

        ReceivedCheckList(Address[] dest) {
            this.checkMap = new ConcurrentHashMap<>();
            this.dest = dest;
            init();
        }

        void init() {
            if (ArrayUtils.isNotEmpty(dest)) {
                for (Address address : dest) {
                    if (address != null) {
                        checkMap.put(address, false);
                    }
                }
            }
        }

        void check(Address destination) {
            // Only known, still-unchecked addresses flip to true; null, unknown and repeated
            // confirmations are ignored.
            if (destination != null && checkMap.containsKey(destination) && !checkMap.get(destination)) {
                checkMap.put(destination, true);
            }
        }

        /**
         * ANDs every flag, so with no entries the result stays true.
         */
        boolean allChecked() {
            boolean result = true;
            for (Boolean b : checkMap.values()) {
                result &= b;
            }
            return result;
        }

        /**
         * Returns the addresses whose flag is still false, in no particular order.
         */
        Address[] getUnchecked() {
            Set<Address> result = new HashSet<>();
            for (Map.Entry<Address, Boolean> entry : checkMap.entrySet()) {
                if (!entry.getValue()) {
                    result.add(entry.getKey());
                }
            }
            return result.toArray(new Address[0]);
        }

        void reset() {
            for (Map.Entry<Address, Boolean> entry : checkMap.entrySet()) {
                entry.setValue(false);
            }
        }
    }
}
