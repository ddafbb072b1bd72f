/*
 * Tracks live workspace connections by heartbeat timestamps. beat() stores the current time for a
 * connection id in a state hub and fires HEARTBEAT, plus CONNECTED the first time an id is seen. A
 * task scheduled by start() closes tracked connections whose timestamp is missing or stale.
 * close() fires DISCONNECTED and removes the connection from the hub and the local set. start()
 * must run before beat() or close(), since it creates the hub, the scheduler and the lock.
 */
package com.fr.workspace.engine.client.heartbeart;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.lock.ClusterLock;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.server.WorkspaceServerEvent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FineWorkspaceHeartbeat implements WorkspaceHeartbeat {
    /**
     * Milliseconds (30 s), also returned by getInterval; the check runs every 60 s and a
     * connection goes stale after 90 s.
     */
    private static final int INTERVAL = 30000;

    /**
     * Copy-on-write lets the scheduled task iterate over a snapshot while beat and close add or
     * remove entries.
     */
    private final Set<WorkspaceConnection> currentConnections = new CopyOnWriteArraySet<WorkspaceConnection>();
    /**
     * Maps connection id to its last beat time in milliseconds; a missing entry means the
     * connection is not yet, or no longer, connected.
     */
    private StateHubService beatHub;
    private ScheduledExecutorService scheduler;
    private ClusterLock clusterLock;

    @Override
    public void start() {
        beatHub = StateHubManager.applyForService(FineWorkspaceHeartbeat.class.getName());
        scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("FineWorkspaceHeartbeat"));
        clusterLock = ClusterBridge.getLockFactory().get(getClass());

        // First run after 60 s, then every 60 s, so a connection whose last beat was at time t is
        // closed at the first run after t + 90 s, up to about t + 150 s.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (WorkspaceConnection connection : currentConnections) {
                    try {
                        // Failures are caught per connection, so one bad entry does not stop
                        // checks of the rest.
                        Long lastBeat = (Long) beatHub.get(connection.getId());
                        if (suspectDisconnected(lastBeat)) {
                            close(connection);
                        }
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }

            private boolean suspectDisconnected(Long lastBeat) {
                // A null entry counts as disconnected, for example when the id was deleted from
                // the hub or never written there.
                return lastBeat == null || isOverdue(lastBeat);
            }

            private boolean isOverdue(long lastBeat) {
                // Example: now 100000 and lastBeat 5000 give 95000 > 90000, so the connection is
                // overdue.
                return System.currentTimeMillis() - lastBeat > 3 * INTERVAL;
            }

        }, 2 * INTERVAL, 2 * INTERVAL, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop() {
        beatHub = null;
        // shutdown stops future runs without interrupting one in progress; timestamps already in
        // the hub are left as they are.
        scheduler.shutdown();
        currentConnections.clear();
    }

    @Override
    public int getInterval() {
        return INTERVAL;
    }

    @Override
    public void beat(WorkspaceConnection connection) {
        // Holding the lock keeps the null check and the put atomic, so only one beat for a new id
        // fires CONNECTED.
        clusterLock.lock();
        try {
            FineLoggerFactory.getLogger().debug("Received workspace heartbeat from {}.", connection);
            // 触发心跳事件
            EventDispatcher.fire(WorkspaceServerEvent.HEARTBEAT, connection);
            if (null == beatHub.get(connection.getId())) {
                // 触发 Connected 事件
                EventDispatcher.fire(WorkspaceServerEvent.CONNECTED, connection);
            }
            beatHub.put(connection.getId(), System.currentTimeMillis());
            // Adding an already tracked connection leaves the set unchanged.
            currentConnections.add(connection);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            clusterLock.unlock();
        }
    }

    @Override
    public void close(WorkspaceConnection connection) {
        // Same lock as beat, so a close cannot fall between another beat's check and put;
        // DISCONNECTED fires before the hub entry is deleted.
        clusterLock.lock();
        try {
            FineLoggerFactory.getLogger().debug("Close workspace connection {}.", connection);
            EventDispatcher.fire(WorkspaceServerEvent.DISCONNECTED, connection);
            beatHub.delete(connection.getId());
            currentConnections.remove(connection);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            clusterLock.unlock();
        }
    }
}
