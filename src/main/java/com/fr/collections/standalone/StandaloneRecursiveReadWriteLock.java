package com.fr.collections.standalone;

import com.fr.collections.api.FineRecursiveReadWriteLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Single-node lock on a path such as "/a/b". A read takes the path shared (S) and each parent
 * intention-shared; a write takes the path exclusive (X) and each parent intention-exclusive. So a
 * writer of "/a/b" waits while "/a" is read, and a reader of "/a" waits while "/a/b" is written.
 * Locks of the same path share their state in the JVM, whichever object they were taken through.
 * A thread never waits for its own holds, so a reader can promote itself to the write lock.
 */
public class StandaloneRecursiveReadWriteLock implements FineRecursiveReadWriteLock, StandaloneObject {

    private static final int IS = 0;
    private static final int IX = 1;
    private static final int S = 2;
    private static final int X = 3;

    /**
     * CONFLICTS[a][b]: mode a held by another thread keeps out mode b.
     */
    private static final boolean[][] CONFLICTS = {
            {false, false, false, true},
            {false, false, true, true},
            {false, true, false, true},
            {true, true, true, true}
    };

    /**
     * Path to its holds: for each mode, thread id to hold count. Guarded by itself.
     */
    private static final Map<String, List<Map<Long, Integer>>> NODES = new HashMap<>();

    private final String name;
    private final Lock readLock;
    private final Lock writeLock;

    public StandaloneRecursiveReadWriteLock(String name) {
        this.name = name.startsWith(PATH_SEPARATOR) ? name : PATH_SEPARATOR + name;
        this.readLock = new PathLock(IS, S);
        this.writeLock = new PathLock(IX, X);
    }

    @Override
    public Lock readLock() {
        return readLock;
    }

    @Override
    public Lock writeLock() {
        return writeLock;
    }

    /**
     * Takes the write lock for the current thread, keeping what it holds already.
     */
    @Override
    public Lock promoteLock() {
        if (holds(name, X, Thread.currentThread().getId()) == 0) {
            writeLock.lock();
        }
        return writeLock;
    }

    /**
     * "/a/b/c" gives ["/a/b", "/a"].
     */
    private List<String> parentPaths() {
        List<String> paths = new ArrayList<>();
        String path = name;
        int i = path.lastIndexOf(PATH_SEPARATOR);
        while (i > 0) {
            path = path.substring(0, i);
            paths.add(path);
            i = path.lastIndexOf(PATH_SEPARATOR);
        }
        return paths;
    }

    private static Map<Long, Integer> holders(String path, int mode) {
        List<Map<Long, Integer>> node = NODES.get(path);
        if (node == null) {
            node = new ArrayList<>();
            for (int i = 0; i <= X; i++) {
                node.add(new HashMap<Long, Integer>());
            }
            NODES.put(path, node);
        }
        return node.get(mode);
    }

    private static int holds(String path, int mode, long threadId) {
        synchronized (NODES) {
            Integer count = holders(path, mode).get(threadId);
            return count == null ? 0 : count;
        }
    }

    private static boolean grantable(String path, int mode, long threadId) {
        for (int held = IS; held <= X; held++) {
            if (CONFLICTS[held][mode]) {
                for (Long holder : holders(path, held).keySet()) {
                    if (holder != threadId) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static void add(String path, int mode, long threadId, int delta) {
        Map<Long, Integer> holders = holders(path, mode);
        Integer count = holders.get(threadId);
        int next = (count == null ? 0 : count) + delta;
        if (next <= 0) {
            holders.remove(threadId);
        } else {
            holders.put(threadId, next);
        }
    }

    private class PathLock implements Lock {

        private final int parentMode;
        private final int mode;

        PathLock(int parentMode, int mode) {
            this.parentMode = parentMode;
            this.mode = mode;
        }

        private boolean grantable(long threadId) {
            for (String parent : parentPaths()) {
                if (!StandaloneRecursiveReadWriteLock.grantable(parent, parentMode, threadId)) {
                    return false;
                }
            }
            return StandaloneRecursiveReadWriteLock.grantable(name, mode, threadId);
        }

        private void take(long threadId) {
            for (String parent : parentPaths()) {
                add(parent, parentMode, threadId, 1);
            }
            add(name, mode, threadId, 1);
        }

        /**
         * Waits until granted or the deadline (System.nanoTime) passes; a negative deadline waits
         * for ever.
         */
        private boolean acquire(long deadline, boolean interruptible) throws InterruptedException {
            long threadId = Thread.currentThread().getId();
            boolean interrupted = false;
            synchronized (NODES) {
                try {
                    while (!grantable(threadId)) {
                        try {
                            if (deadline < 0) {
                                NODES.wait();
                            } else {
                                long wait = deadline - System.nanoTime();
                                if (wait <= 0) {
                                    return false;
                                }
                                TimeUnit.NANOSECONDS.timedWait(NODES, wait);
                            }
                        } catch (InterruptedException e) {
                            if (interruptible) {
                                throw e;
                            }
                            interrupted = true;
                        }
                    }
                    take(threadId);
                    return true;
                } finally {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        @Override
        public void lock() {
            try {
                acquire(-1L, false);
            } catch (InterruptedException e) {
                // not thrown when not interruptible
            }
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            acquire(-1L, true);
        }

        @Override
        public boolean tryLock() {
            long threadId = Thread.currentThread().getId();
            synchronized (NODES) {
                if (!grantable(threadId)) {
                    return false;
                }
                take(threadId);
                return true;
            }
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            return acquire(System.nanoTime() + Math.max(unit.toNanos(time), 0L), true);
        }

        @Override
        public void unlock() {
            long threadId = Thread.currentThread().getId();
            synchronized (NODES) {
                if (holds(name, mode, threadId) == 0) {
                    throw new IllegalMonitorStateException();
                }
                for (String parent : parentPaths()) {
                    add(parent, parentMode, threadId, -1);
                }
                add(name, mode, threadId, -1);
                NODES.notifyAll();
            }
        }

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }
}
