package com.fr.cluster.engine.member.beat.membership.detector;

import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Watches whether the other members of the view can be reached. Each round, every interval, the
 * subclass beats the members ({@link #multiBeat()}, recording each answer with
 * {@link #update(String, boolean)}); then a member that gave no answer for the whole timeout is
 * suspected, and a suspected member that answers again is unsuspected. Suspicion is kept by the
 * cluster persistence, so the view shows the member as {@code Suspend}.
 */
public abstract class AbstractNodeReachableDetector {

    /**
     * The ids of the other members of the view.
     */
    protected final List<String> members = new CopyOnWriteArrayList<String>();

    protected final Set<String> suspected = new CopyOnWriteArraySet<String>();

    protected volatile boolean hasSuspectedMbrs;

    /**
     * Milliseconds between two rounds.
     */
    protected long interval = 2000L;

    /**
     * Milliseconds without an answer after which a member is suspected.
     */
    protected long timeout = 5000L;

    private ScheduledExecutorService scheduler;

    /**
     * Whether the member, with the record kept for it, is to be suspected now.
     */
    protected abstract <T> boolean needsToBeSuspected(String member, T info);

    /**
     * The record kept for each member, by id.
     */
    protected abstract Map<String, ?> getTimestamps();

    /**
     * Records a member: a join starts its record, else an answer is recorded.
     */
    protected abstract void update(String mbr, boolean join);

    /**
     * Beats every member once.
     */
    protected abstract void multiBeat();

    public void init() throws Exception {
        members.clear();
        suspected.clear();
        getTimestamps().clear();
        hasSuspectedMbrs = false;
    }

    /**
     * Starts the rounds.
     */
    public synchronized void start() throws Exception {
        if (scheduler != null) {
            return;
        }
        init();
        scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(getClass().getSimpleName(), true));
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    multiBeat();
                    checkSuspects();
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Takes the other members of a new view: new ones start with a fresh record, the records of
     * the ones gone are dropped.
     */
    public void viewChange(List<String> ids) {
        for (String id : ids) {
            if (!members.contains(id)) {
                members.add(id);
                update(id, true);
            }
        }
        for (String id : members) {
            if (!ids.contains(id)) {
                members.remove(id);
                getTimestamps().remove(id);
                suspected.remove(id);
            }
        }
        hasSuspectedMbrs = !suspected.isEmpty();
    }

    private void checkSuspects() {
        for (Map.Entry<String, ?> entry : getTimestamps().entrySet()) {
            String member = entry.getKey();
            if (needsToBeSuspected(member, entry.getValue()) && suspected.add(member)) {
                hasSuspectedMbrs = true;
                FineLoggerFactory.getLogger().warn("[Cluster] Suspect member {}: no answer within {} ms.", member, timeout);
                ClusterPersistence persistence = ClusterMemberModule.getClusterPersistence();
                if (persistence != null) {
                    persistence.suspect(member);
                }
            }
        }
    }

    /**
     * The member answered again.
     */
    protected void unSuspect(String member) {
        if (suspected.remove(member)) {
            FineLoggerFactory.getLogger().info("[Cluster] Unsuspect member {}.", member);
            ClusterPersistence persistence = ClusterMemberModule.getClusterPersistence();
            if (persistence != null) {
                persistence.unSuspect(member);
            }
        }
        hasSuspectedMbrs = !suspected.isEmpty();
    }
}
