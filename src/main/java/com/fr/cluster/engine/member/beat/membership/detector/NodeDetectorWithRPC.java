/*
 * Checks member liveness by calling getNodeResponse on an RPC proxy for each member, using a
 * per-member Bitmap window. A true response marks the current slot, and needsToBeSuspected reads
 * the window and then advances it. Nodes not yet in Member or Suspend state are not called but are
 * still marked alive. Once a node reaches either state it enters nodeStartSet and its state is not
 * checked again. init sizes the windows from timeout and interval and empties that set.
 */
package com.fr.cluster.engine.member.beat.membership.detector;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.beat.membership.rpc.impl.DefaultNodeReachableDetectorProvider;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * 利用心跳以及RPC来检测节点的连通性。
 */
public class NodeDetectorWithRPC extends AbstractNodeReachableDetector {
    //每个节点对应一个bitmap
    protected final Map<String, Bitmap> timestamps = new ConcurrentHashMap<String, Bitmap>();
    protected int numBits;
    /**
     * IDs of nodes already seen in Member or Suspend state. A node stays here even if its state
     * later changes.
     */
    private final Set<String> nodeStartSet = new CopyOnWriteArraySet<String>();
    private static final NodeDetectorWithRPC INSTANCE = new NodeDetectorWithRPC();

    private NodeDetectorWithRPC() {
    }

    public static NodeDetectorWithRPC getInstance() {
        return INSTANCE;
    }


    @Override
    protected <T> boolean needsToBeSuspected(String member, T info) {
        // The check runs before advance. Suspicion needs every slot at 0, meaning numBits rounds
        // without a true response.
        Bitmap bitmap = (Bitmap) info;
        boolean suspected = bitmap.needsToSuspect();
        bitmap.advance();
        return suspected;
    }


    @Override
    protected Map<String, ?> getTimestamps() {
        return timestamps;
    }


    @Override
    protected void update(final String mbr, boolean join) {
        // A join never marks an existing Bitmap. A missing one is created with every slot at 1, so
        // a new member starts out unsuspected.
        if (StringUtils.isNotEmpty(mbr) && !mbr.equals(MachineMarker.currentID())) {
            Bitmap bitmap = timestamps.get(mbr);
            if (bitmap != null) {
                if (!join) {
                    bitmap.set();
                }
            } else {
                if (timestamps.get(mbr) == null) {
                    timestamps.put(mbr, new Bitmap(numBits));
                }
            }
        }
    }

    @Override
    protected void multiBeat() {
        // A copy of the inherited members keeps the loop steady while RPC calls are in flight.
        for (String mbr : new ArrayList<String>(members)) {
            verifyWithRpc(mbr);
        }
    }

    private void verifyWithRpc(String member) {
        //不是member的不需要判断.
        if (!nodeStartSet.contains(member)) {
            ClusterNode node = ClusterBridge.getView().getNodeById(member);
            // A member already gone from the view is dropped at the next view change.
            if (node == null) {
                return;
            }
            ClusterNodeState state = node.getState();
            // A node that is still starting has its slot marked as if it replied, so it is not
            // suspected before it can answer RPC.
            if (!ClusterNodeState.Member.equals(state) && !ClusterNodeState.Suspend.equals(state)) {
                FineLoggerFactory.getLogger().info("[Cluster] Target node {} is not a member.", member);
                update(member, false);
                return;
            } else {
                FineLoggerFactory.getLogger().info("[Cluster] Target node {} become a member.", member);
                nodeStartSet.add(member);
            }

        }
        // 通过RPC去判断member是否alive
        boolean alive = false;
        Boolean response;
        try {
            // An exception, a null response and false all count as no response. An exception logs
            // only its message.
            response = DefaultNodeReachableDetectorProvider.INSTANCE.getProxy(member).getNodeResponse();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
            response = false;
        }
        if (response != null && response) {
            alive = true;
        }

        if (alive) {
            // Marking the slot undoes the 0 written by advance for this round. The inherited
            // unSuspect then runs when any member is suspected.
            update(member, false);
            FineLoggerFactory.getLogger().debug("[Cluster] Successfully received response from {}.", member);
            if (hasSuspectedMbrs) {
                unSuspect(member);
            }
        } else {
            FineLoggerFactory.getLogger().debug("[Cluster]  Failed to received response from {}.", member);
        }
    }

    @Override
    public void init() throws Exception {
        super.init();
        // Interval must be strictly below timeout. Example: timeout 5000 and interval 2000 give
        // numBits 3.
        if (interval >= timeout) {
            throw new IllegalStateException("[Cluster] Interval needs to be smaller than timeout.");
        }
        numBits = timeout % interval == 0 ? (int) (timeout / interval) : (int) (timeout / interval + 1);
        // Emptying the set means every node has its state checked again after re-init.
        nodeStartSet.clear();
    }

    /**
     * Same ring as in the ICMP detector: all slots start at 1, advance wraps the index and clears
     * the new slot, and set marks the current slot.
     */
    public static class Bitmap {
        protected volatile int index;
        protected final AtomicIntegerArray bits;

        public Bitmap(int size) {
            assert size > 0;
            bits = new AtomicIntegerArray(size);
            for (int i = 0; i < size; i++) {
                bits.set(i, 1);
            }
        }

        public int getIndex() {
            return index;
        }

        /**
         * 是否需要怀疑此Member
         *
         * @return
         */
        public boolean needsToSuspect() {
            int len = bits.length();
            for (int i = 0; i < len; i++) {
                if (bits.get(i) == 1) {
                    return false;
                }
            }
            return true;
        }

        public void advance() {
            int next = (index + 1) % bits.length();
            bits.set(next, 0);
            index = next;
        }

        public Bitmap set() {
            bits.set(index, 1);
            return this;
        }

    }

}
