package com.fr.transaction;

import com.fr.config.ConfigStore;
import com.fr.config.Configuration;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs changes of configurations as transactions.
 */
public final class Configurations {

    private static final String TARGETS = "Config_Targets";

    /**
     * One transaction at a time, so that a change reads the values the last one stored.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    private Configurations() {
    }

    /**
     * Runs the worker as one transaction: what it sets is seen by its own reads at once, stored
     * together in FineDB when it returns, and then the change listeners of its targets are told.
     * When the worker (or the storing) throws, nothing it set is kept and the exception is
     * thrown on. A worker run inside another joins the outer transaction; when it throws, what it
     * set is dropped from that transaction.
     */
    public static void update(Worker worker) {
        if (SyncManager.isSyncing()) {
            Map<String, Object> before = SyncManager.snapshot();
            try {
                worker.run();
            } catch (RuntimeException | Error e) {
                SyncManager.restore(before);
                throw e;
            }
            addTargets(worker.targets());
            return;
        }
        Set<Class<? extends Configuration>> targets;
        LOCK.lock();
        try {
            SyncManager.begin();
            try {
                worker.run();
                addTargets(worker.targets());
                targets = targets();
                ConfigStore.commit();
            } finally {
                SyncManager.end();
            }
        } finally {
            LOCK.unlock();
        }
        ValidateProxy.getInstance().getValidateManager().fireChanged(targets);
    }

    private static void addTargets(Class<? extends Configuration>[] classes) {
        if (classes == null || classes.length == 0) {
            return;
        }
        Set<Class<? extends Configuration>> targets = targets();
        if (targets.isEmpty()) {
            targets = new LinkedHashSet<Class<? extends Configuration>>();
            SyncManager.bindResource(TARGETS, targets);
        }
        for (Class<? extends Configuration> clazz : classes) {
            if (clazz != null) {
                targets.add(clazz);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<Class<? extends Configuration>> targets() {
        Set<Class<? extends Configuration>> targets = (Set<Class<? extends Configuration>>) SyncManager.getResource(TARGETS);
        return targets == null ? Collections.<Class<? extends Configuration>>emptySet() : targets;
    }
}
