package com.fr.workspace.engine.client;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.workspace.connect.WorkspaceClient;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.channel.WorkspaceChannel;
import com.fr.workspace.engine.client.heartbeart.WorkspaceHeartbeat;
import com.fr.workspace.engine.rpc.WorkspaceProxyPool;
import com.fr.workspace.pool.WorkObjectPool;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A client of a server's workspace over a channel: the server's services through a proxy pool,
 * and a beat to the server's heartbeat at the period the server gives, from the start on.
 */
public class FineWorkspaceClient implements WorkspaceClient {

    private final WorkspaceChannel channel;
    private final WorkspaceProxyPool pool;
    private final WorkspaceHeartbeat heartbeat;
    private final ScheduledExecutorService beats;

    public FineWorkspaceClient(WorkspaceChannel channel) {
        this.channel = channel;
        this.pool = new WorkspaceProxyPool(channel);
        this.heartbeat = pool.get(WorkspaceHeartbeat.class);
        int interval = heartbeat.getInterval();
        this.beats = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("WorkspaceClientHeartbeat", true));
        beats.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    heartbeat.beat(getConnection());
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }, 0, interval, TimeUnit.MILLISECONDS);
    }

    @Override
    public WorkObjectPool getPool() {
        return pool;
    }

    @Override
    public WorkspaceConnection getConnection() {
        return channel.getConnection();
    }

    @Override
    public void close() {
        beats.shutdownNow();
        try {
            heartbeat.close(getConnection());
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        pool.close();
    }
}
