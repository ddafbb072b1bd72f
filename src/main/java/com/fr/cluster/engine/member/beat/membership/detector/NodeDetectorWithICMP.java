/*
 * Checks whether other cluster nodes are reachable by sending each member an ICMP echo through
 * InetAddress.isReachable. Each remote member has a Bitmap in timestamps whose slots record
 * replies in recent rounds. A reply marks the current slot through update, and needsToBeSuspected
 * reads the window and then advances it. init must run before any Bitmap is created, because
 * numBits sizes them from the inherited timeout and interval.
 */
package com.fr.cluster.engine.member.beat.membership.detector;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * 通过ICMP协议检测节点网络的连通性。
 * 此类完全利用ICMP协议检测节点的连通性。
 *
 */
public class NodeDetectorWithICMP extends AbstractNodeReachableDetector {

    //每个节点对应一个bitmap
    protected final Map<String, Bitmap> timestamps = new ConcurrentHashMap<String, Bitmap>();
    /**
     * Slots per Bitmap: timeout divided by interval, rounded up. It stays 0 until init runs.
     */
    protected int numBits;
    private static final NodeDetectorWithICMP INSTANCE = new NodeDetectorWithICMP();

    private NodeDetectorWithICMP() {
    }

    public static NodeDetectorWithICMP getInstance() {
        return INSTANCE;
    }


    @Override
    protected <T> boolean needsToBeSuspected(String member, T info) {
        // info must be a Bitmap. The check runs before advance, so it judges completed rounds, and
        // advance then clears the slot for the next round. A member is suspected only when every
        // slot is 0, that is, after numBits rounds in a row with no reply.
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
        // Empty IDs and this machine's own ID never get a Bitmap. A join never marks an existing
        // Bitmap. When none exists, either call creates one with all slots at 1, so a new member
        // is not suspected at once.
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
        // Iterates over a copy of the inherited members, because each probe may block for up to
        // two seconds while the collection changes.
        for (String mbr : new ArrayList<String>(members)) {
            verifyWithICMP(mbr);
        }
    }


    @Override
    public void init() throws Exception {
        super.init();
        // Example: timeout 5000 and interval 2000 leave remainder 1000, so numBits is 2 + 1 = 3.
        // Timeout 6000 gives exactly 3.
        if (interval >= timeout) {
            throw new IllegalStateException("[Cluster] Interval needs to be smaller than timeout.");
        }
        numBits = timeout % interval == 0 ? (int) (timeout / interval) : (int) (timeout / interval + 1);
    }


    public void verifyWithICMP(String member) {

        ClusterNode node = ClusterBridge.getView().getNodeById(member);
        // A member already gone from the view is dropped at the next view change.
        if (node == null) {
            return;
        }
        String host = node.getIP();

        InetAddress address = null;
        try {
            address = StringUtils.isNotEmpty(host) ? InetAddress.getByName(host) : null;
        } catch (Exception ignore) {
            FineLoggerFactory.getLogger().error(ignore, ignore.getMessage());
        }
        // An empty or unresolvable host is logged and skipped, so the remaining members
        // are still checked this round.
        if (address == null) {
            FineLoggerFactory.getLogger().error("[Cluster] Suspected member failed to get Ip address.");
            return;
        }
        try {
            long current = getCurrentTimeMillis();
            boolean reachable;
            String currentIP = "";
            // A loopback target is probed without choosing an interface. Any other target is
            // probed from the interface of this node's own IP, where TTL 0 means the default.
            if (address.isLoopbackAddress()) {
                reachable = address.isReachable(2000);
            } else {
                currentIP = ClusterBridge.getView().getCurrent().getIP();
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(currentIP));
                reachable = address.isReachable(networkInterface, 0, 2000);
            }

            long end = getCurrentTimeMillis();
            // On failure the method only logs, so the slot cleared by advance stays 0 and the
            // member moves toward suspicion.
            if (reachable) {
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Cluster] Successfully received response from {} (after {}ms).", address, (end - current));
                }
                //update
                update(member, false);
                if (hasSuspectedMbrs) {
                    //mbr 恢复了
                    unSuspect(member);
                }
            } else {
                FineLoggerFactory.getLogger().error("[Cluster] Failed to receive response from {} (after {}ms). current IP: {}", address, (end - current), currentIP);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    private static long getCurrentTimeMillis() {
        // Based on nanoTime, so the value only measures how long a probe took, not wall-clock
        // time.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }


    /**
     * Ring of per-round reply flags: 1 means a reply was seen, and index is the slot of the
     * current round.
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
            // Wraps around: with 3 slots, index 2 moves to 0, and that slot is cleared for the new
            // round.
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
