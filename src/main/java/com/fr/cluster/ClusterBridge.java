package com.fr.cluster;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterIPStackType;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.core.ClusterEventTrigger;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.FineView;
import com.fr.cluster.core.MemberDetector;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The parts' way to the cluster: whether the program runs in one, its view of the nodes, its
 * locks, its member detector, settings and events. The cluster member activator fills it when it
 * starts; until then the program is a single node: not in cluster mode, a view holding this node
 * only, locks local to this JVM (one name, one re-entrant lock), no other node alive, and events
 * fired on this node only.
 */
public class ClusterBridge {

    private static volatile boolean clusterMode = false;

    private static volatile ClusterView view = new StandaloneView();

    private static volatile ClusterLockFactory lockFactory = new LocalLockFactory();

    private static volatile MemberDetector memberDetector = new StandaloneMemberDetector();

    private static volatile ClusterConfig config = new StandaloneConfig();

    private static volatile ClusterEventTrigger clusterEventTrigger = new LocalEventTrigger();

    private ClusterBridge() {
    }

    public static boolean isClusterMode() {
        return clusterMode;
    }

    public static ClusterView getView() {
        return view;
    }

    public static ClusterLockFactory getLockFactory() {
        return lockFactory;
    }

    public static MemberDetector getMemberDetector() {
        return memberDetector;
    }

    public static ClusterConfig getConfig() {
        return config;
    }

    public static ClusterEventTrigger getClusterEventTrigger() {
        return clusterEventTrigger;
    }

    /**
     * Puts the program in cluster mode with the parts the cluster member activator built.
     */
    public static void enterCluster(ClusterView clusterView, ClusterLockFactory clusterLockFactory, MemberDetector detector,
                                    ClusterConfig clusterConfig, ClusterEventTrigger trigger) {
        view = clusterView;
        lockFactory = clusterLockFactory;
        memberDetector = detector;
        config = clusterConfig;
        clusterEventTrigger = trigger;
        clusterMode = true;
    }

    /**
     * Makes the program a single node again.
     */
    public static void leaveCluster() {
        clusterMode = false;
        view = new StandaloneView();
        lockFactory = new LocalLockFactory();
        memberDetector = new StandaloneMemberDetector();
        config = new StandaloneConfig();
        clusterEventTrigger = new LocalEventTrigger();
    }

    /**
     * This node when there is no cluster: a member, known by the node id of this process (the id
     * in config/cluster.properties when the workspace has one).
     */
    private static final class LocalNode implements ClusterNode {

        private final String id = MachineMarker.currentID();

        private final String name = MachineMarker.currentName();

        private final String ip = localAddress();

        private static String localAddress() {
            try {
                return InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                return InetAddress.getLoopbackAddress().getHostAddress();
            }
        }

        @Override
        public String getID() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIP() {
            return ip;
        }

        /**
         * Not known without the cluster, which detects the server's port.
         */
        @Override
        public int getHttpPort() {
            return 0;
        }

        @Override
        public ClusterNodeState getState() {
            return ClusterNodeState.Member;
        }

        @Override
        public NodeTrait[] getTraits() {
            return new NodeTrait[0];
        }

        @Override
        public <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type) {
            return null;
        }

        @Override
        public String getWebContextName() {
            return StringUtils.EMPTY;
        }

        @Override
        public String getOsName() {
            return System.getProperty("os.name");
        }

        @Override
        public String getWebServerName() {
            return StringUtils.EMPTY;
        }

        @Override
        public String toString() {
            return name + "(" + id + ")";
        }
    }

    /**
     * A view of this node alone; the node is made at the first use, when the workspace that may
     * hold its id is known.
     */
    private static final class StandaloneView implements ClusterView {

        private volatile ClusterNode current;

        @Override
        public String getCurrentId() {
            return getCurrent().getID();
        }

        @Override
        public ClusterNode getCurrent() {
            if (current == null) {
                synchronized (this) {
                    if (current == null) {
                        current = new LocalNode();
                    }
                }
            }
            return current;
        }

        @Override
        public ClusterNode getNodeById(String id) {
            return StringUtils.equals(id, getCurrentId()) ? getCurrent() : null;
        }

        @Override
        public List<ClusterNode> listNodes() {
            // a new list each time: callers may sort it
            return new ArrayList<ClusterNode>(Collections.singletonList(getCurrent()));
        }

        @Override
        public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
            List<ClusterNode> nodes = listNodes();
            if (!Filters.accept(filter, getCurrent())) {
                nodes.clear();
            }
            return nodes;
        }

        @Override
        public List<String> listNodesIds() {
            return new ArrayList<String>(Collections.singletonList(getCurrentId()));
        }

        @Override
        public List<ClusterNode> listMemberNodes() {
            return listNodes();
        }

        @Override
        public List<String> listMemberNodesIds() {
            return listNodesIds();
        }

        /**
         * Nothing to take: there is no member channel.
         */
        @Override
        public void refresh(FineView view) {
        }
    }

    /**
     * Sees this node alive and no other.
     */
    private static final class StandaloneMemberDetector implements MemberDetector {

        @Override
        public boolean alive(ClusterNode node) {
            return node != null && StringUtils.equals(node.getID(), view.getCurrentId());
        }

        @Override
        public boolean isExistOtherNode() {
            return false;
        }
    }

    private static final class StandaloneConfig implements ClusterConfig {

        @Override
        public boolean isCluster() {
            return false;
        }

        @Override
        public String getMCastAddress() {
            return StringUtils.EMPTY;
        }

        @Override
        public String getClusterName() {
            return StringUtils.EMPTY;
        }

        @Override
        public void setClusterName(String clusterName) {
        }

        @Override
        public String getClusterID() {
            return StringUtils.EMPTY;
        }

        @Override
        public ClusterConnectionProtocol getProtocol() {
            return ClusterConnectionProtocol.TCP;
        }

        @Override
        public void setProtocol(ClusterConnectionProtocol protocol) {
        }

        @Override
        public ClusterNCSelectionStrategy getNCSelectionStrategy() {
            return ClusterNCSelectionStrategy.GLOBAL;
        }

        @Override
        public void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy) {
        }

        @Override
        public boolean isEncrypt() {
            return false;
        }

        @Override
        public void setEncrypt(boolean encrypt) {
        }

        @Override
        public ClusterIPStackType getIPVersion() {
            return ClusterIPStackType.IPV4;
        }

        @Override
        public void setIPVersion(String ipVersion) {
        }
    }

    /**
     * Fires the event to the listeners of this node.
     */
    private static final class LocalEventTrigger implements ClusterEventTrigger {

        @Override
        public <T> void fire(Event<T> event, T param) {
            EventDispatcher.fire(event, param);
        }
    }

    /**
     * One re-entrant lock per name for the whole JVM.
     */
    private static final class LocalLockFactory implements ClusterLockFactory {

        private final ConcurrentMap<String, ClusterLock> locks = new ConcurrentHashMap<String, ClusterLock>();

        @Override
        public ClusterLock get(Class<?> type) {
            return byName(type.getName());
        }

        @Override
        public ClusterLock get(Object owner) {
            return get(owner.getClass());
        }

        @Override
        public ClusterLock get(String group, String name) {
            return byName(group + ":" + name);
        }

        private ClusterLock byName(String name) {
            ClusterLock lock = locks.get(name);
            if (lock == null) {
                ClusterLock created = new LocalLock();
                lock = locks.putIfAbsent(name, created);
                if (lock == null) {
                    lock = created;
                }
            }
            return lock;
        }
    }

    private static final class LocalLock implements ClusterLock {

        private final ReentrantLock lock = new ReentrantLock();

        @Override
        public void lock() {
            lock.lock();
        }

        @Override
        public boolean tryLock() {
            return lock.tryLock();
        }

        @Override
        public void unlock() {
            lock.unlock();
        }
    }
}
