/*
 * Joins this server to a cluster over a JGroups channel built for the MEMBER protocol stack, but
 * only when the cluster setting is on. Startup runs under a named FineLock. start connects the
 * channel and builds a ReplicatedHashMap of node records. It layers persistence, the cluster view,
 * the node controller, a consistency detector and a view checker on top of that map, and links
 * them with EventDispatcher listeners for state changes, view changes, joins, leaves, merges and
 * tickets. Once these are wired it publishes them to ClusterMemberModule, builds a CORE-stack core
 * channel, sells the tickets that prepare added, enters ClusterBridge and fires APPROACH. stop
 * undoes this in reverse: LEAVE, then the bridge, the map, the view and the heartbeat watcher,
 * then the channels.
 */
package com.fr.cluster.engine.activator.cluster;

import com.fr.cleaner.CleanerManager;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.core.FineView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.event.ClusterLifecycle;
import com.fr.cluster.core.event.ClusterStateChangeEvent;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.base.FineClusterExtraConfig;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.core.ClusterBuilder;
import com.fr.cluster.engine.core.ClusterCore;
import com.fr.cluster.engine.core.ClusterEventBroadcaster;
import com.fr.cluster.engine.core.ClusterMemberDetector;
import com.fr.cluster.engine.core.PortDetectorService;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.cluster.engine.member.beat.NodeExpiredWatcher;
import com.fr.cluster.engine.member.beat.membership.NodeReachableHub;
import com.fr.cluster.engine.member.beat.membership.detector.NodeDetectorWithRPC;
import com.fr.cluster.engine.member.beat.membership.rpc.impl.DefaultNodeReachableDetectorProvider;
import com.fr.cluster.engine.member.consistence.ClusterConsistenceDetector;
import com.fr.cluster.engine.member.consistence.FineConsistenceDetector;
import com.fr.cluster.engine.member.consistence.probe.jar.JarConsistenceProbe;
import com.fr.cluster.engine.member.controller.ClusterNodeController;
import com.fr.cluster.engine.member.controller.FineClusterNodeController;
import com.fr.cluster.engine.member.health.ClusterAllNodeViewCheckerImpl;
import com.fr.cluster.engine.member.health.ClusterMemberHealthDetector;
import com.fr.cluster.engine.member.health.api.ClusterAllNodeViewChecker;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.cluster.engine.member.persistence.FineClusterPersistence;
import com.fr.cluster.engine.member.persistence.ReplicatedPersistence;
import com.fr.cluster.engine.member.view.FineClusterView;
import com.fr.cluster.engine.rpc.ticket.FineClusterTicketSeller;
import com.fr.cluster.engine.rpc.ticket.FineClusterToolKit;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineLock;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.event.ListenerAdaptor;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.health.rpc.ClusterHealth;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.ModuleContext;
import com.fr.module.extension.Prepare;
import com.fr.network.NetworkUtils;
import com.fr.stable.collections.combination.Pair;
import org.jgroups.JChannel;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.jgroups.blocks.ReplicatedHashMap;
import org.jgroups.stack.IpAddress;
import org.jgroups.util.Util;
import com.fr.workspace.WorkContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 集群MEMBER协议栈节点激活器
 */
public class ClusterMemberActivator extends Activator implements Prepare {
    /**
     * 绑定端口重试次数
     */
    private static final int RETRY_BIND_COUNT = 3;
    /**
     * 绑定重试间隔
     */
    private static final long RETRY_BIND_INTERVAL = 3000L;
    /**
     * MEMBER协议栈分布式锁名
     */
    private static final String MEMBER = "ProtocolStackType_MEMBER";

    /**
     * 跨节点同步map
     */
    private ReplicatedHashMap<String, FineClusterNode> nodeMap;
    /**
     * 跨节点视图同步
     */
    private FineClusterView clusterView;
    /**
     * 协议栈连接
     */
    private JChannel channel;
    /**
     * 集群状态持久化
     */
    private ClusterPersistence persistence;
    /**
     * Adapter over nodeMap that both FineClusterPersistence and the view checker write through, so
     * both act on the same replicated records.
     */
    private ReplicatedPersistence replicatedPersistence;
    /**
     * 跨节点视图校验定时任务
     */
    private ClusterAllNodeViewChecker clusterChecker;

    /**
     * The core channel: messages, RPC and locks.
     */
    private ClusterCore core;

    /**
     * Every step after the lock runs inside one try. A failure is only logged, and whatever fields
     * were already set stay set. That is why stop checks core, nodeMap and clusterView for null
     * before using them.
     */
    @Override
    public void start() {
        // One node unless the settings say cluster.
        if (!FineClusterConfig.getInstance().isCluster()) {
            // Returns before taking the lock, so no field is set. A later stop then does nothing
            // except stop the heartbeat watcher.
            return;
        }
        try {
            // 建立连接->各自发送状态->接收状态->视图更新
            lockViaFineLock();

            // The reachability hub is registered before the channel connects, so its VIEW_CHANGED
            // listener is already in place when the first views are processed.
            registerClusterNodeReachableDetector();
            //JGroups的ReplicatedHashMap作为看状态数据的底层数据
            nodeMap = createReplicatedMap();
            // The chain goes map, then replicated persistence, then persistence, then view. Each
            // layer is given only the layer below it.
            replicatedPersistence = new ReplicatedPersistence(nodeMap);
            persistence = new FineClusterPersistence(replicatedPersistence);
            clusterView = new FineClusterView(persistence);

            FineClusterNodeController controller = new FineClusterNodeController(clusterView);
            FineConsistenceDetector detector = new FineConsistenceDetector(persistence);
            // The checker is a shared instance. It is configured here with the replicated
            // persistence and the new controller before its ticket is sold further down.
            clusterChecker = ClusterAllNodeViewCheckerImpl.getInstance().replicatedPersistence(replicatedPersistence).clusterNodeController(controller);

            //持久化视图事件
            registerClusterPersistenceListener(persistence);
            //视图事件
            registerClusterViewListener(clusterView);
            //节点控制器
            registerClusterControllerListener(controller);
            //定时校验任务
            registerClusterCheckerListener(clusterChecker);
            //节点一致性
            registerClusterConsistenceDetector(detector, clusterView);
            // 集群级数据清理
            registryStateServiceCleaner();
            //节点心跳检测
            registryStateServiceNodeBeatListener();
            // The first view came during connect, before these listeners: hand it on now.
            EventDispatcher.fire(ClusterCommand.REFRESH, channel.getView());
            // 注册集群
            ClusterMemberModule.setClusterPersistence(persistence);
            // The components go to ClusterMemberModule only after every listener is registered and
            // the connect-time view has been replayed, so anything reading them sees a refreshed
            // view.
            ClusterMemberModule.setClusterView(clusterView);
            ClusterMemberModule.setClusterNodeController(controller);
            ClusterMemberModule.setClusterConsistenceDetector(detector);
            // 更新节点的IP信息
            updateCurrentIP();
            // 注册节点心跳
            registerClusterMemberHeartbeat();
            // The core channel fills the bridge; then the node approaches with the tickets.
            core = ClusterBuilder.create(JChannelFactory.build(ProtocolStackType.CORE)).build();
            // The toolkit must get the core cluster context before the tickets are sold, because
            // the tickets run on that context.
            FineClusterToolKit.getInstance().init(core.getClusterContext());
            // findMutable returns the three tickets that prepare added under ClusterTicketKey.KEY.
            FineClusterTicketSeller.getInstance().sell(findMutable(ClusterTicketKey.KEY));
            // The bridge gets the view, the core channel's lock factory, the member detector, the
            // config and a broadcaster over the core context. Together these make the cluster
            // services reachable from outside this module.
            ClusterBridge.enterCluster(clusterView, core.getLockFactory(), ClusterMemberDetector.getInstance(),
                    FineClusterConfig.getInstance(), new ClusterEventBroadcaster(core.getClusterContext()));
            // The controller listener handles APPROACH by calling approach(). It is fired last so
            // that the bridge and the tickets are already in place.
            EventDispatcher.fire(ClusterCommand.APPROACH);
            FineLoggerFactory.getLogger().info("[Cluster] Cluster member module started!");
        } catch (Exception e) {
            // The error is logged and not rethrown, so module activation goes on with a partly
            // started cluster.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            // The MEMBER lock is released on success and on failure, so other nodes waiting to
            // start are not blocked by a failed startup here.
            unlockViaFineLock();
            // The health detector is registered whatever the outcome of startup, so problems can
            // be recorded even after a failed start.
            registerClusterHealthDetector();
        }
    }

    /**
     * 注册集群节点可达性探测
     */
    private void registerClusterNodeReachableDetector() {
        // The RPC-based detector is added to the hub, and every later VIEW_CHANGED view is passed
        // to the hub so it can adjust to the current members.
        NodeReachableHub.getInstance().registerDetector(NodeDetectorWithRPC.getInstance());
        listenEvent(ClusterViewEvent.VIEW_CHANGED, new Listener<ClusterView>() {
            @Override
            public void on(Event event, ClusterView param) {
                NodeReachableHub.getInstance().handleViewChange(param);
            }
        });
    }

    /**
     * The JGroups receiver turns each accepted view into a REFRESH event. connect delivers the
     * first view, and start(5000) fetches the existing map state with a 5000 ms timeout. If this
     * node's ID clashes with a live node, the map and channel are torn down, the backup ID is
     * enabled and the method calls itself to build everything again under the new ID.
     */
    private ReplicatedHashMap<String, FineClusterNode> createReplicatedMap() throws Exception {
        channel = JChannelFactory.build(ProtocolStackType.MEMBER);
        // The receiver is set before connect so the first view is not lost. REFRESH has no
        // listener yet at that point, which is why start fires REFRESH again with
        // channel.getView().
        channel.setReceiver(new ReceiverAdapter() {
            @Override
            public void viewAccepted(View newView) {
                ClusterMemberActivator.this.viewEvent(newView);
            }
        });
        // 会触发视图更新
        channel.connect(ProtocolStackType.MEMBER.getName());
        ReplicatedHashMap<String, FineClusterNode> map = new ReplicatedHashMap<String, FineClusterNode>(channel);
        // Blocking updates make each put wait until it has been applied across the members, so
        // node records read on other nodes match after a write.
        map.setBlockingUpdates(true);
        // 会触发接收状态
        map.start(5000);
        // The check reads the record stored under this node's ID in the state just received. A
        // record there means some node already registered that ID.
        if (isNodeIDConflict(map)) {
            FineLoggerFactory.getLogger().error("[Cluster] Node ID CONFLICT with existence node! Backup ID would be applied.");
            map.stop();
            channel.close();
            // 使用备份id重新创建
            MachineMarker.enableBackupID();
            return createReplicatedMap();
        }
        return map;
    }

    /**
     * Returns false when no record exists for the current ID. If the record's IP is not a local
     * address, another machine holds the ID: it is a conflict only if that node is reachable and
     * its state is not NotStarted. If the IP is local but the port differs, it is a conflict only
     * when the port stays unbindable and the node is started. If the IP and port both match this
     * process, the record is treated as a leftover and is overwritten. Example: a foreign IP with
     * state Started and a reachable port gives true.
     */
    private boolean isNodeIDConflict(ReplicatedHashMap<String, FineClusterNode> map) {
        ClusterNode current = map.get(MachineMarker.currentID());
        if (current != null) {
            if (!isIPShared(current)) {
                FineLoggerFactory.getLogger().warn("[Cluster] It seems current node has same id with {}:{}.", current.getIP(), current.getHttpPort());
                return connectable(current) && isStateStarted(current);
            } else if (!isPortShared(current)) {
                if (bindable(current) || !isStateStarted(current)) {
                    FineLoggerFactory.getLogger().info("[Cluster] Phantom view node will be ignored and covered.");
                } else {
                    FineLoggerFactory.getLogger().info("[Cluster] Another node at same server already get started.");
                    return true;
                }
            } else {
                FineLoggerFactory.getLogger().info("[Cluster] Phantom view node will be ignored and covered.");
            }
        }
        return false;
    }

    private boolean connectable(ClusterNode node) {
        // When the server port is not bound at init there is nothing to probe, so the node counts
        // as reachable. The conflict then depends on its state alone.
        if (FineClusterExtraConfig.getInstance().isServerPortBindOnInit()) {
            return NetworkUtils.connectable(node.getIP(), node.getHttpPort());
        } else {
            return true;
        }
    }

    /**
     * Makes up to RETRY_BIND_COUNT attempts and sleeps RETRY_BIND_INTERVAL after each failure, the
     * last one included. Three failures therefore cost about 3 × 3000 = 9000 ms before it returns
     * false.
     */
    private boolean bindable(ClusterNode node) {
        for (int i = 0; i < RETRY_BIND_COUNT; i++) {
            if (NetworkUtils.bindable(node.getHttpPort())) {
                return true;
            }
            Util.sleep(RETRY_BIND_INTERVAL);
        }
        return false;
    }

    /**
     * Compares the record's HTTP port with the port that PortDetectorService reports for this
     * process.
     */
    private boolean isPortShared(ClusterNode node) {
        return PortDetectorService.getDetectorPort() == node.getHttpPort();
    }

    /**
     * Checks the record's IP against every address ClusterEngineUtils finds on this machine.
     */
    private boolean isIPShared(ClusterNode node) {
        return ClusterEngineUtils.getAllAddresses().contains(node.getIP());
    }

    private boolean isStateStarted(ClusterNode node) {
        // Any state other than NotStarted counts as started, so transitional states count too.
        return node.getState() != ClusterNodeState.NotStarted;
    }

    /**
     * Each listener forwards one event to persistence. A state change rewrites the current node's
     * record, a view change updates connectivity, and each update command uses the pair's first
     * value as the node ID and the second as the new name, IP or port.
     */
    private void registerClusterPersistenceListener(final ClusterPersistence persistence) {
        // 激活状态更新节点状态
        listenEvent(ClusterStateChangeEvent.StateChanged, new Listener<ClusterNodeState>() {
            @Override
            public void on(Event e, ClusterNodeState state) {
                persistence.updateCurrentNode(state);
            }
        });

        // 更新集群连通性
        listenEvent(ClusterViewEvent.VIEW_CHANGED, new Listener<ClusterView>() {
            @Override
            public void on(Event event, ClusterView view) {
                persistence.updateConnectivity(view);
            }
        });

        // 监听事件更改节点属性
        listenEvent(ClusterCommand.UPDATE_NODE_NAME, new Listener<Pair<String, String>>() {
            @Override
            public void on(Event event, Pair<String, String> param) {
                persistence.updateNodeName(param.getFirst(), param.getSecond());
            }
        });
        listenEvent(ClusterCommand.UPDATE_NODE_IP, new Listener<Pair<String, String>>() {
            @Override
            public void on(Event event, Pair<String, String> param) {
                persistence.updateNodeIp(param.getFirst(), param.getSecond());
            }
        });
        listenEvent(ClusterCommand.UPDATE_NODE_PORT, new Listener<Pair<String, Integer>>() {
            @Override
            public void on(Event event, Pair<String, Integer> param) {
                persistence.updateNodeHttpPort(param.getFirst(), param.getSecond());
            }
        });
    }

    /**
     * 观察节点，更新视图
     *
     * @param clusterView 视图
     */
    private void registerClusterViewListener(final ClusterView clusterView) {
        // REFRESH carries the raw JGroups View, whether it comes from the receiver or from the
        // replay in start. It is wrapped in FineView before the cluster view refreshes from it.
        listenEvent(ClusterCommand.REFRESH, new Listener<View>() {
            @Override
            public void on(Event event, View view) {
                clusterView.refresh(new FineView(view));
            }
        });
    }

    /**
     * 注册集群控制器监听器
     *
     * @param clusterNodeController 集群节点控制器
     */
    private void registerClusterControllerListener(final ClusterNodeController clusterNodeController) {
        // 节点接近逻辑
        listenEvent(ClusterCommand.APPROACH, new ListenerAdaptor() {
            @Override
            protected void on(Event event) {
                clusterNodeController.approach();
            }
        });
        // 节点离开逻辑
        listenEvent(ClusterCommand.LEAVE, new ListenerAdaptor() {
            @Override
            protected void on(Event event) {
                clusterNodeController.leave();
            }
        });
        // 激活后->监听视图合并事件->触发catch up
        // 确保内容被刷新
        listenEvent(ClusterLifecycle.AfterApproach, new Listener<ClusterNode>() {
            // The MERGE_VIEW listener that triggers catchUpWith is only added once AfterApproach
            // fires, so merges seen before approach do not trigger a catch-up. One listener is
            // added for each AfterApproach event received.
            @Override
            public void on(Event event, ClusterNode param) {
                ClusterMemberActivator.this.listenEvent(ClusterViewEvent.MERGE_VIEW, new Listener<ClusterMergeView>() {
                    @Override
                    public void on(Event event, ClusterMergeView param) {
                        FineLoggerFactory.getLogger().info("[Cluster] Merger view trigger catchUpWith.");
                        clusterNodeController.catchUpWith();
                    }
                });
            }
        });
        // 加入票据事件
        listenEvent(ClusterViewEvent.TICKET_JOINED, new Listener<ClusterTicket>() {
            @Override
            public void on(Event event, ClusterTicket ticket) {
                // Ticket join and leave events from the view go to the controller, which invites
                // or sends off that ticket on this node.
                clusterNodeController.inviteTicket(ticket);
            }
        });
        // 票据离开事件
        listenEvent(ClusterViewEvent.TICKET_LEFT, new Listener<ClusterTicket>() {
            @Override
            public void on(Event event, ClusterTicket ticket) {
                clusterNodeController.sendOffTicket(ticket);
            }
        });
    }

    private void registerClusterCheckerListener(final ClusterAllNodeViewChecker clusterChecker) {
        // 节点反 suspect 事件 赶上进度
        listenEvent(ClusterLifecycle.AfterUnSuspect, new Listener<ClusterNode>() {
            // When a node stops being suspected, the checker runs a state transfer for it so its
            // data catches up.
            @Override
            public void on(Event event, ClusterNode param) {
                FineLoggerFactory.getLogger().info("[Cluster] UnSuspect node: {}. handling state transfer...", param.getID());
                clusterChecker.catchUpWithAfterUnSuspect(param);
            }
        });
    }

    /**
     * Steps that need the core channel run only if start got as far as building it. The map and
     * the view are released if they were created. core is set to null at the end, so a second stop
     * skips the core steps.
     */
    @Override
    public void stop() {
        if (core != null) {
            EventDispatcher.fire(ClusterCommand.LEAVE);
            ClusterBridge.leaveCluster();
            NodeReachableHub.getInstance().stop();
        }
        // 清理 nodeMap
        if (nodeMap != null) {
            nodeMap.stop();
        }
        // 清理 clusterView
        if (clusterView != null) {
            clusterView.destroy();
        }
        stopReportStatus();
        if (core != null) {
            // Channel shutdown is left to JChannelFactory and is skipped if start failed before
            // the core channel was built.
            JChannelFactory.shutdown();
            core = null;
        }
    }

    private void stopReportStatus() {
        NodeExpiredWatcher.getInstance().stop();
    }

    /**
     * Failures here are caught and logged, so this call from start's finally block cannot replace
     * the original outcome with a new exception.
     */
    private void registerClusterHealthDetector() {
        try {
            // 激活前 注册一个主动探测器
            FineModuleHealthFactory.getClinic().registerActiveDetector(new ClusterMemberHealthDetector(), false);
            // 激活 启动这个主动探测器任务 就开始记录健康问题
            listenEvent(ClusterLifecycle.AfterApproach, new Listener<ClusterNode>() {
                @Override
                public void on(Event event, ClusterNode param) {
                    // The detector was registered earlier but only starts recording health
                    // problems once the node has approached.
                    FineModuleHealthFactory.getClinic().startDetector(FineHealthDetails.Type.CLUSTER_MEMBER_MODULE);
                }
            });
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
    }

    /**
     * 注册集群节点心跳 上传节点的状态信息
     */
    private void registerClusterMemberHeartbeat() {
        //启动集群节点信息上报 线程
        NodeExpiredWatcher.getInstance().start();
    }

    /**
     *  节点 handOff的过程
     */
    private void registryStateServiceNodeBeatListener() {
        // 当离开事件发生 和状态中心服务交互清理心跳数据
        listenEvent(ClusterViewEvent.NODE_LEFT, new Listener<ClusterNode>() {

            // When a node leaves the view, its heartbeat data is deleted by node ID.
            @Override
            public void on(Event event, ClusterNode node) {
                NodeBeatHelper.delete(node.getID());
            }

        });
    }

    /**
     * Consistency checks compare a node against the reference node, which is the one with the
     * earliest START_TIME. The jar probe is added only outside WAR deployment. Each check runs on
     * its own new thread so that event dispatch does not wait for detect.
     */
    private void registerClusterConsistenceDetector(final ClusterConsistenceDetector detector, final ClusterView clusterView) {

        if (!WorkContext.getCurrent().isWarDeploy()) {
            detector.registerProbe(new JarConsistenceProbe());
        }

        listenEvent(ClusterViewEvent.NODE_JOINED, new Listener<ClusterNode>() {
            @Override
            public void on(Event event, final ClusterNode newNode) {
                // getFirstNode returns null when the view holds one node or none, and then no
                // check is made for the newcomer.
                final ClusterNode referNode = getFirstNode(clusterView);
                if (referNode != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            detector.detect(referNode, newNode);
                        }
                    }).start();
                }
            }
        });

        listenEvent(ClusterViewEvent.NODE_LEFT, new Listener<ClusterNode>() {
            @Override
            public void on(Event event, final ClusterNode node) {
                // A recheck is needed only when the departed node was the reference node. In that
                // case this node is compared against the new earliest node.
                if (isFirstNodeLeft(clusterView, node)) {
                    final ClusterNode currentNode = clusterView.getCurrent();
                    final ClusterNode referNode = getFirstNode(clusterView);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            detector.detect(referNode, currentNode);
                        }
                    }).start();
                } else {
                    FineLoggerFactory.getLogger().info("[Cluster] Not the first node left, no need to detect consistence again.");
                }
            }
        });

        listenEvent(ClusterViewEvent.MERGE_VIEW, new Listener<ClusterMergeView>() {
            @Override
            public void on(Event event, ClusterMergeView param) {
                // After a merge the reference node may be different, so this node is checked
                // against the earliest node in the merged view.
                final ClusterNode referNode = getFirstNode(clusterView);
                final ClusterNode currentNode = clusterView.getCurrent();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FineLoggerFactory.getLogger().info("[Cluster] Merger view trigger detector.");
                        detector.detect(referNode, currentNode);
                    }
                }).start();
            }
        });
    }

    /**
     * 集群首个节点加入时清理集群级数据
     */
    private void registryStateServiceCleaner() {
        //集群第一个加入
        listenEvent(ClusterCommand.FIRST_JOIN, new Listener<View>() {
            @Override
            public void on(Event event, View view) {
                // Each FIRST_JOIN event creates a new single-thread executor named
                // StateHubServiceCleaner. The cleanup then runs off the event thread.
                ModuleContext.getExecutor().newSingleThreadExecutor(new NamedThreadFactory("StateHubServiceCleaner")).submit(() -> {
                    CleanerManager.getInstance().cleanDirt();
                });
            }
        });
    }

    /**
     * Sorts the list returned by listNodes by START_TIME in ascending order and returns the first
     * entry. Example: start times 300, 100 and 200 give the node with 100. With fewer than two
     * nodes it returns null.
     */
    private ClusterNode getFirstNode(ClusterView view) {
        if (view.listNodes().size() > 1) {
            List<ClusterNode> list = view.listNodes();
            Collections.sort(list, new Comparator<ClusterNode>() {
                @Override
                public int compare(ClusterNode o1, ClusterNode o2) {
                    return o1.getTrait(NodeTrait.Type.START_TIME).compareTo(o2.getTrait(NodeTrait.Type.START_TIME));
                }
            });
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns true only if the departed node's start time is strictly below that of every node
     * still in the view, and true for an empty view. Example: departed 100 with remaining 200 and
     * 300 gives true; a remaining node with 100 gives false.
     */
    private boolean isFirstNodeLeft(ClusterView view, ClusterNode node) {
        long nodeStartTime = (Long) node.getTrait(NodeTrait.Type.START_TIME).get();
        boolean isFirst = true;
        for (ClusterNode vNode : view.listNodes()) {
            // 判断逻辑待检验!
            long vStartTime = (Long) vNode.getTrait(NodeTrait.Type.START_TIME).get();
            isFirst &= nodeStartTime < vStartTime;
        }
        return isFirst;
    }

    /**
     * Maps this node's ID to its JGroups member address in the current view and asks the protocol
     * stack for that member's physical address. The host address then has its scope ID processed
     * and is written into this node's record. This needs a connected channel and built
     * persistence.
     */
    private void updateCurrentIP() {
        // 87: 向协议栈查询当前节点的物理地址
        IpAddress address = (IpAddress) channel.down(new org.jgroups.Event(org.jgroups.Event.GET_PHYSICAL_ADDRESS, ClusterEngineUtils.transformAddress(MachineMarker.currentID(), channel.getView().getMembers())));
        String currentIP = address.getIpAddress().getHostAddress();
        persistence.updateNodeIp(MachineMarker.currentID(), ClusterEngineUtils.processScopeId(currentIP));
        FineLoggerFactory.getLogger().info("[Cluster] Update current ip: {},current node id is:{}.", currentIP, MachineMarker.currentID());
    }

    /**
     * Called on the JGroups receiver thread for each new view. Components hear about the change
     * only through the REFRESH event.
     */
    private void viewEvent(final View view) {
        EventDispatcher.fire(ClusterCommand.REFRESH, view);
        FineLoggerFactory.getLogger().info("[Cluster] Member ViewAccepted {}.", view);
    }

    /**
     * Blocks until the named MEMBER lock is held, so only one holder at a time runs the member
     * startup.
     */
    private void lockViaFineLock() {
        FineLoggerFactory.getLogger().info("[Cluster] Fine lock: {} locking.", MEMBER);
        getFineLock().lock();
        FineLoggerFactory.getLogger().info("[Cluster] Fine lock: {} locked.", MEMBER);
    }

    private void unlockViaFineLock() {
        FineLoggerFactory.getLogger().info("[Cluster] Fine lock: {} unlocking.", MEMBER);
        getFineLock().unlock();
        FineLoggerFactory.getLogger().info("[Cluster] Fine lock: {} unlocked.", MEMBER);
    }

    private FineLock getFineLock() {
        return FineCollections.getInstance().getClient().getLock(MEMBER);
    }

    /**
     * Adds three tickets under ClusterTicketKey.KEY, one array each: the view checker, the
     * reachability detector provider and cluster health. start reads them back with findMutable.
     */
    @Override
    public void prepare() {
        // 添加 clusterCheckerTicket
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{ClusterAllNodeViewCheckerImpl.getTicket()});
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{DefaultNodeReachableDetectorProvider.INSTANCE.getTicket()});
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{ClusterHealth.INSTANCE.getTicket()});
    }

}
