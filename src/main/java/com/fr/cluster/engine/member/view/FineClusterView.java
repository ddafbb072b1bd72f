/*
 * Keeps the set of node ids in the current jGroups view and turns each new view into cluster
 * events. refresh takes the write lock, compares the incoming view with the stored ids to collect
 * connect, leave and merge events, and rebuilds the id set. After the lock is released, it hands
 * the events to a single worker thread that fires them in list order. Node details always come
 * from the persistence object, while the id set decides which nodes are visible. Readers share the
 * read lock and get lists sorted by start time; each change event carries a snapshot so listeners
 * see a fixed copy.
 */
package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeSubView;
import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.FineView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.base.FineClusterExtraConfig;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;
import org.jgroups.Address;
import org.jgroups.MergeView;
import org.jgroups.TimeoutException;
import org.jgroups.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FineClusterView implements ClusterView {

    // 存放nodes的Id;
    private final Set<String> nodes = new LinkedHashSet<String>();

    /**
     * Passed as the polling interval, alongside the configured timeout, when waiting for every
     * channel to reach the same view.
     */
    private static final int MERGE_ALL_CHANNEL_INTERVAL = 3000;

    // 节点持久
    private final ClusterPersistence PERSISTENCE;

    /**
     * Guards nodes: lookups and listings share the read lock, while refresh holds the write lock
     * for the whole compare-and-rebuild.
     */
    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    /**
     * One thread, so events from successive refresh calls fire in submission order and never run
     * on the caller's thread.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("FineClusterView"));

    /**
     * Set by compareAndCollectEvents only for a MergeView and reset to null on every other
     * comparison; refresh appends it after VIEW_CHANGED.
     */
    ViewEventWrapper<ClusterMergeView> mergeViewEvent;

    public FineClusterView(ClusterPersistence persistence) {
        this.PERSISTENCE = persistence;
    }

    @Override
    public String getCurrentId() {
        return MachineMarker.currentID();
    }

    @Override
    public ClusterNode getCurrent() {
        return PERSISTENCE.getCurrent();
    }

    @Override
    public ClusterNode getNodeById(String id) {
        // With assertions disabled, an id that is not in the set still just yields null below.
        assert StringUtils.isNotEmpty(id);
        READ.lock();
        try {
            // An id outside the current view gives null even if persistence still knows the node.
            if (!nodes.contains(id)) {
                return null;
            }
            return PERSISTENCE.getNode(id);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public List<ClusterNode> listNodes() {
        return listNodes(null);
    }

    @Override
    public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
        // A null filter accepts every node.
        if (filter == null) {
            filter = Filters.all();
        }
        List<ClusterNode> target = new ArrayList<ClusterNode>();
        READ.lock();
        try {
            for (String id : nodes) {
                ClusterNode node = PERSISTENCE.getNode(id);
                if (Filters.accept(filter, node)) {
                    target.add(node);
                }
            }
            // Sorted while the read lock is still held, so the list matches one consistent id set.
            sortNodes(target);
            return target;
        } finally {
            READ.unlock();
        }
    }

    @Override
    public List<String> listNodesIds() {
        List<ClusterNode> nodes = listNodes();
        List<String> ids = new ArrayList<String>();
        nodes.forEach( node -> ids.add(node.getID()));
        return ids;
    }

    @Override
    public List<ClusterNode> listMemberNodes() {
        // Keeps only nodes whose state is Member; the result stays sorted by start time.
        return listNodes(node -> node.getState() == ClusterNodeState.Member);
    }

    @Override
    public List<String> listMemberNodesIds() {
        List<ClusterNode> memberNodes = listMemberNodes();
        List<String> ids = new ArrayList<String>();
        memberNodes.forEach(node -> ids.add(node.getID()));
        return ids;
    }

    @Override
    public void refresh(FineView newView) {
        FineLoggerFactory.getLogger().info("[Cluster] Start to refresh view.");
        List<ViewEventWrapper> eventList = null;

        WRITE.lock();
        try {
            View view = newView.getView();
            // Must run before nodes is rebuilt, since it tests whether the set is still empty.
            triggerStateServiceCleaner(view);

            // 比较得到的view，将需要加的放入
            eventList = compareAndCollectEvents(view);

            // Rebuilt from scratch so the set mirrors the new view exactly; addresses without a
            // parsable id are logged and skipped.
            nodes.clear();
            for (Address address : view) {
                String id = ClusterEngineUtils.getIdFromAddress(address);
                if (StringUtils.isBlank(id)) {
                    FineLoggerFactory.getLogger().error("[Cluster] Unidentified jGroups address : " + address);
                    continue;
                }
                nodes.add(id);
                FineLoggerFactory.getLogger().info("[Cluster] Fine view add node : {}", id);
            }

            // eventList is null on the first refresh, when no ids were stored, so the initial view
            // fires nothing, not even VIEW_CHANGED.
            if (eventList != null) {
                // The snapshot calls listNodes, which takes the read lock; a
                // ReentrantReadWriteLock lets the thread holding the write lock do this.
                eventList.add(new ViewEventWrapper(ClusterViewEvent.VIEW_CHANGED, new ClusterViewSnapshot(this)));
                if (mergeViewEvent != null) {
                    // Added last, so MERGE_VIEW fires after VIEW_CHANGED and its channel wait runs
                    // on the worker thread.
                    eventList.add(mergeViewEvent);
                }
            }
        } finally {
            // Unlocking first means fireViewEvents, which only submits a task, never runs under
            // the lock; being in finally, whatever list was collected is still submitted if
            // rebuilding throws.
            WRITE.unlock();
            // 事件发射
            fireViewEvents(eventList);
        }
    }

    private void triggerStateServiceCleaner(View view) {
        // True only when no ids are stored yet and the new view has exactly one member.
        if (nodes.isEmpty() && view != null && view.size() == 1) {
            EventDispatcher.fire(ClusterCommand.FIRST_JOIN, view);
        }
    }

    private void sortNodes(List<ClusterNode> nodes) {
        // Orders by START_TIME ascending: a node whose start time compares lower comes first.
        Collections.sort(nodes, new Comparator<ClusterNode>() {
            @Override
            public int compare(ClusterNode o1, ClusterNode o2) {
                try {
                    return o1.getTrait(NodeTrait.Type.START_TIME).compareTo(o2.getTrait(NodeTrait.Type.START_TIME));
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage());
                }
                return 1;
            }
        });
    }

    /**
     * @param view 新view
     * @return 需要转变的Event
     */
    private List<ViewEventWrapper> compareAndCollectEvents(View view) {
        // Null, not an empty list, tells refresh there was no previous view to compare against.
        if (nodes.isEmpty()) {
            return null;
        }

        List<ViewEventWrapper> eventList = new LinkedList<ViewEventWrapper>();

        // Working copy of the old ids: each id found in the new view is removed, so what remains
        // are the nodes that left. Example: old {a, b} and new view [b, c] give NODE_CONNECTED for
        // c and NODE_LEFT for a.
        Set<String> cacheSet = new HashSet<String>(nodes);
        for (Address address : view) {
            String id = ClusterEngineUtils.getIdFromAddress(address);
            if (cacheSet.contains(id)) {
                cacheSet.remove(id);
            } else {
                eventList.add(new ViewEventWrapper(ClusterViewEvent.NODE_CONNECTED, PERSISTENCE.getNode(id)));
            }
        }

        for (String leftId : cacheSet) {
            nodes.remove(leftId);
            eventList.add(new ViewEventWrapper(ClusterViewEvent.NODE_LEFT, PERSISTENCE.getNode(leftId)));
        }

        // Cleared here so a merge event from an earlier refresh is not attached to this one.
        mergeViewEvent = null;
        if (view instanceof MergeView) {
            processMergedView((MergeView) view, eventList);
        }
        return eventList;
    }

    private void fireViewEvents(final List<ViewEventWrapper> viewEvents) {
        // A null or empty list submits no task.
        if (viewEvents != null && viewEvents.size() > 0) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    for (ViewEventWrapper wrapper : viewEvents) {
                        wrapper.fire();
                    }
                }
            });
        }
    }

    private void processMergedView(final MergeView mergeView, List<ViewEventWrapper> eventList) {
        // The override blocks the worker thread before MERGE_VIEW is dispatched, until all
        // channels share one view or the configured timeout expires; on timeout it logs an error
        // and the event still fires.
        mergeViewEvent = new ViewEventWrapper<ClusterMergeView>(ClusterViewEvent.MERGE_VIEW, wrapMergeView(mergeView)) {
            @Override
            void beforeFire() {
                // merge_view后，等待所有channel的view一致
                try {
                    FineLoggerFactory.getLogger().info("[Cluster] Start to merge view: {}. Waiting until all channel are same to CORE...", mergeView);
                    JChannelFactory.waitUntilAllChannelsHaveSameView(FineClusterExtraConfig.getInstance().getMergeAllChannelTimeout(), MERGE_ALL_CHANNEL_INTERVAL);
                } catch (TimeoutException e) {
                    FineLoggerFactory.getLogger().error("[Cluster] Channels are not same, it may cause same cluster communication problem!");
                }
            }
        };
    }

    private ClusterMergeView wrapMergeView(MergeView mergeView) {
        // Converts the jGroups creator, subgroups and members into cluster types for listeners.
        ClusterNode creator = ClusterEngineUtils.transformAddress(mergeView.getCreator());
        List<ClusterMergeSubView> subViewList = ClusterEngineUtils.translateMergeSubView(mergeView.getSubgroups());
        List<ClusterNode> members = ClusterEngineUtils.translateMembers(mergeView.getMembers());

        return new FineClusterMergeView(creator, members, subViewList);
    }

    /**
     * Delegates to persistence without touching the id set or the lock.
     */
    public void suspect(String id) {
        PERSISTENCE.suspect(id);
    }

    public void unSuspect(String id) {
        PERSISTENCE.unSuspect(id);
    }

    public void destroy() {
        // Interrupts a firing task in progress and drops queued event tasks.
        executorService.shutdownNow();
    }

    /**
     * Fixed copy taken at construction: the current node from persistence and the sorted node list
     * from the live view.
     */
    private static class ClusterViewSnapshot implements ClusterView {

        private final ClusterNode current;
        private final List<ClusterNode> nodeList;

        ClusterViewSnapshot(ClusterView view) {
            this.current = view.getCurrent();
            this.nodeList = new ArrayList(view.listNodes());
        }

        @Override
        public String getCurrentId() {
            return current.getID();
        }

        @Override
        public ClusterNode getCurrent() {
            return current;
        }

        @Override
        public ClusterNode getNodeById(String id) {
            for (ClusterNode node : nodeList) {
                if (node.getID().equals(id)) {
                    return node;
                }
            }

            return null;
        }

        @Override
        public List<ClusterNode> listNodes() {
            // Returns the snapshot's own list, not a copy.
            return nodeList;
        }

        @Override
        public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
            // Filters the copied list without re-sorting, so the start-time order from
            // construction is kept.
            List<ClusterNode> target = new ArrayList<ClusterNode>();
            if (filter == null) {
                filter = Filters.all();
            }
            for (ClusterNode node : nodeList) {
                if (filter.accept(node)) {
                    target.add(node);
                }
            }
            return target;
        }

        @Override
        public List<String> listNodesIds() {
            List<ClusterNode> nodes = listNodes();
            List<String> ids = new ArrayList<String>();
            nodes.forEach(node -> ids.add(node.getID()));
            return ids;
        }

        @Override
        public List<ClusterNode> listMemberNodes() {
            return listNodes(node -> node.getState() == ClusterNodeState.Member);
        }

        @Override
        public List<String> listMemberNodesIds() {
            List<ClusterNode> nodes = listMemberNodes();
            List<String> ids = new ArrayList<String>();
            nodes.forEach(node -> ids.add(node.getID()));
            return ids;
        }

        @Override
        public void refresh(FineView view) {
            throw new UnsupportedOperationException("[Cluster] Can not refresh a snapshot view.");
        }

    }

    /**
     * Pairs an event with its parameter; fire is final, so subclasses can only add work through
     * the beforeFire hook, which runs before dispatch.
     */
    private static class ViewEventWrapper<T> {
        Event<T> event;
        T param;

        ViewEventWrapper(Event<T> event, T param) {
            this.event = event;
            this.param = param;
        }

        final void fire() {
            beforeFire();

            EventDispatcher.fire(event, param);
        }

        void beforeFire() {
        }
    }

}
