package com.fr.cluster.engine.member.beat;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.member.beat.assist.NodeBeatToRedisConfig;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Beats for this node in the state service at each beat interval, and takes out the beats of the
 * nodes whose last beat is older than its timeout.
 */
public class NodeExpiredWatcher {

    private static final String NODE_BEAT_TABLE = "node_beat_table";

    private static final NodeExpiredWatcher INSTANCE = new NodeExpiredWatcher();

    private ScheduledExecutorService scheduler;

    private NodeExpiredWatcher() {
    }

    public static NodeExpiredWatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        long interval = NodeBeatToRedisConfig.getInstance().getBeatInterval();
        scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("NodeExpiredWatcher", true));
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    NodeBeatHelper.userBeat(ClusterBridge.getView().getCurrent());
                    removeExpired();
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }, 0, interval, TimeUnit.MILLISECONDS);
    }

    private void removeExpired() throws Exception {
        StateHubService service = StateHubManager.applyForService(NODE_BEAT_TABLE);
        for (String id : NodeBeatHelper.getStateServiceNodeBeat()) {
            BeatKeeperItem item = (BeatKeeperItem) service.get(id);
            if (item != null && item.isExpired()) {
                FineLoggerFactory.getLogger().info("[Cluster] Heartbeat of node {} expired.", id);
                NodeBeatHelper.delete(id);
            }
        }
    }

    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
