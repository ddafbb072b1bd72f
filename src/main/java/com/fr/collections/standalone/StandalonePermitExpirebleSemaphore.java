/*
 * Counts free permits in an atomic integer and records each permit handed out, with its nanoTime
 * deadline, in a set sorted by deadline. Expired permits are not reclaimed by a timer: acquiring,
 * checking availability and renewing first sweep expired entries out of the set and add them back
 * to the count. Release removes the entry by id and returns one permit. Every path that reads or
 * iterates the set runs under the semaphore's own monitor. Blocking and timed acquires spin on the
 * synchronized single attempt, which on failure may return a ':'-prefixed earliest deadline that
 * the public methods treat as failure.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FinePermitExpirableSemaphore;

import io.netty.buffer.ByteBufUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StandalonePermitExpirebleSemaphore implements StandaloneObject, FinePermitExpirableSemaphore {

    /**
     * Deadline given to permits acquired with a lease time of -1. As the largest long it sorts
     * them after every finite deadline, and isExpired never turns true for it.
     */
    private final long nonExpirableTimeout = Long.MAX_VALUE;

    /**
     * Ordered by deadline, earliest first, so first() is the permit that will lapse soonest. The
     * id tie-break matters because a TreeSet treats a comparison of 0 as a duplicate and would
     * drop the second permit.
     */
    private SortedSet<PermitWithLeaseTime> expirablePermitSet = Collections.synchronizedSortedSet(new TreeSet<>(new Comparator<PermitWithLeaseTime>() {
        @Override
        public int compare(PermitWithLeaseTime o1, PermitWithLeaseTime o2) {
            int result = Long.compare(o1.getLeaseTime(), o2.getLeaseTime());
            if (result != 0) {
                return result;
            }
            // permits with the same lease time are still distinct entries
            return o1.getPermitId().compareTo(o2.getPermitId());
        }
    }));


    /**
     * Free permits. It drops when a permit is handed out and rises on release, on sweeping expired
     * entries, and through trySetPermits or addPermits.
     */
    private AtomicInteger status;

    public StandalonePermitExpirebleSemaphore(int initPermits) {
        status = new AtomicInteger(initPermits);
    }

    @Override
    public String acquire() throws InterruptedException {
        // A lease time of -1 makes the permit non-expiring, so it comes back only on release.
        return acquire(1, -1, TimeUnit.MILLISECONDS);
    }

    @Override
    public String acquire(long leaseTime, TimeUnit unit) throws InterruptedException {
        return acquire(1, leaseTime, unit);
    }

    @Override
    public synchronized String tryAcquire() {
        String permitId = tryAcquire(1, -1, TimeUnit.MILLISECONDS);
        // The ':' deadline hint from the private attempt becomes null, so callers of this single
        // non-blocking attempt see only a permit id or null.
        if (permitId != null && permitId.startsWith(":")) {
            permitId = null;
        }
        return permitId;
    }

    @Override
    public String tryAcquire(long timeouts, TimeUnit unit) throws InterruptedException {
        // Passes leaseTime -1, so a permit won here never expires; the timeout only bounds how
        // long to spin.
        return tryAcquire(1, timeouts, -1, unit);
    }

    @Override
    public String tryAcquire(long timeouts, long leaseTime, TimeUnit unit) throws InterruptedException {
        return tryAcquire(1, timeouts, leaseTime, unit);
    }

    @Override
    public synchronized boolean tryRelease(String permitId) {
        if (permitId == null) {
            throw new IllegalArgumentException("[Cluster] permitId can't be null");
        }

        // Linear search by id, since the set is ordered by deadline. An id that was never issued,
        // was already released or was swept as expired is not found, and the count stays
        // unchanged.
        boolean released = false;
        for (PermitWithLeaseTime permit : expirablePermitSet) {
            if (permit.getPermitId().equals(permitId)) {
                released = expirablePermitSet.remove(permit);
                break;
            }
        }

        if (!released) {
            return false;
        }

        // Incremented only after an entry was actually removed, so releasing the same id twice
        // returns the permit once.
        status.incrementAndGet();
        return true;
    }

    @Override
    public synchronized void release(String permitId) {
        // Drops tryRelease's result, so an unknown id changes nothing and reports nothing.
        tryRelease(permitId);
    }

    @Override
    public synchronized int availablePermits() {
        // -1 sweeps every expired entry, and the reclaimed count is added to status before it is
        // returned.
        int removed = removeExpiredPermit(-1, System.nanoTime());

        return status.addAndGet(removed);
    }

    @Override
    public synchronized boolean trySetPermits(int permits) {
        // Overwrites the free count without touching outstanding permits, which still add one each
        // when released or swept.
        status.set(permits);
        return true;
    }

    @Override
    public synchronized void addPermits(int amount) {
        // No bound check: a negative amount lowers the count and can take it below zero.
        status.addAndGet(amount);

    }

    @Override
    public synchronized boolean updateLeaseTime(String permitId, long leaseTime, TimeUnit unit) {
        // With leaseTime -1 the permit becomes non-expiring. Otherwise the new deadline counts
        // from now, not from the old deadline.
        long timeout = calTimeout(leaseTime, unit);
        assert permitId != null;

        // Sweeping first means a permit already past its deadline is reclaimed and the loop below
        // no longer finds it, so an expired lease cannot be renewed and false is returned.
        int removed = removeExpiredPermit(-1, System.nanoTime());
        status.addAndGet(removed);

        for (PermitWithLeaseTime permit : expirablePermitSet) {
            if (permitId.equals(permit.getPermitId())) {

                // The entry is taken out before its deadline changes and put back after, so its
                // position matches the new deadline.
                expirablePermitSet.remove(permit);
                permit.setLeaseTime(timeout);
                expirablePermitSet.add(permit);
                return true;
            }
        }

        return false;
    }

    private long calTimeout(long leaseTime, TimeUnit unit) {
        long timeout;
        // -1 is the only sentinel. Other negative lease times give a deadline already in the past,
        // so such a permit is reclaimed by the next sweep. Example: 5 seconds gives nanoTime() +
        // 5000000000.
        if (leaseTime != -1) {
            timeout = System.nanoTime() + unit.toNanos(leaseTime);
        } else {
            timeout = nonExpirableTimeout;
        }
        return timeout;
    }

    private synchronized String tryAcquire(int requiredPermits, long leaseTime, TimeUnit unit) {
        long timeout = calTimeout(leaseTime, unit);

        if (requiredPermits < 0) {
            throw new IllegalArgumentException("[Cluster] Permits amount can't be negative");
        }

        // Sweeps only as many expired entries as this request needs, stopping early once
        // requiredPermits are found.
        int removed = removeExpiredPermit(requiredPermits, System.nanoTime());

        // Example: status 0 with two expired entries and one permit required. The sweep stops
        // after one, status becomes 1 and passes, then drops back to 0 as the new permit is
        // recorded.
        if (status.addAndGet(removed) >= requiredPermits) {
            status.addAndGet(-requiredPermits);

            PermitWithLeaseTime permit = new PermitWithLeaseTime(timeout);
            expirablePermitSet.add(permit);
            return permit.getPermitId();
        }

        // On failure the soonest finite deadline is returned behind a ':' prefix; hex ids never
        // start with ':', so callers can tell the two apart. If the soonest entry never expires,
        // no permit will lapse and null is returned.
        if (!expirablePermitSet.isEmpty()) {
            PermitWithLeaseTime oldestPermit = expirablePermitSet.first();
            if (oldestPermit != null && oldestPermit.getPermitId() != null && oldestPermit.getLeaseTime() != nonExpirableTimeout) {
                return ":" + oldestPermit.getLeaseTime();
            }
        }
        return null;
    }

    /**
     * Busy-retries without sleeping until the permit is taken or the remaining nanoseconds run
     * out; a timeout of 0 still makes one attempt. Each attempt takes the monitor on its own, so
     * other threads can release between retries.
     */
    private String tryAcquire(int requiredPermits, long timeouts, long leaseTime, TimeUnit unit) throws InterruptedException {
        long timeoutInNanos = unit.toNanos(timeouts);
        do {
            long startTime = System.nanoTime();

            String permitId = tryAcquire(requiredPermits, leaseTime, unit);
            if (permitId != null && !permitId.startsWith(":")) {
                return permitId;
            }

            // Deducts each attempt's own elapsed time, so the loop ends once the accumulated
            // attempt time reaches the timeout.
            timeoutInNanos -= System.nanoTime() - startTime;
        } while (timeoutInNanos > 0);
        return null;
    }

    private String acquire(int requiredPermits, long leaseTime, TimeUnit unit) throws InterruptedException {
        String permitId;
        // Spins until a permit is free, so it never returns null; like the timed retries above it
        // holds the monitor only during each attempt.
        do {
            permitId = tryAcquire(requiredPermits, leaseTime, unit);
        } while (permitId == null || permitId.startsWith(":"));
        return permitId;
    }

    /**
     * Walks the whole set; removeAmount -1 means no limit. Returns how many entries were removed,
     * which callers add back to status. An entry whose deadline equals time is kept, as isExpired
     * compares strictly.
     */
    private synchronized int removeExpiredPermit(int removeAmount, long time) {
        int remainsPermits = 0;
        Iterator<PermitWithLeaseTime> iter = expirablePermitSet.iterator();
        while (iter.hasNext()) {
            PermitWithLeaseTime permit = iter.next();

            if (permit.isExpired(time)) {
                // Removing through the iterator keeps the TreeSet iteration valid; removing
                // through the set would throw ConcurrentModificationException.
                iter.remove();
                remainsPermits++;

                if (removeAmount != -1 && remainsPermits >= removeAmount) {
                    break;
                }
            }
        }
        return remainsPermits;
    }


    /**
     * One issued permit: a random id and a mutable nanoTime deadline, the two fields the set's
     * comparator orders by.
     */
    private class PermitWithLeaseTime {

        private String permitId;
        private long timeoutDate;

        public PermitWithLeaseTime(long timeoutDate) {
            super();
            this.timeoutDate = timeoutDate;
            init();
        }

        private void init() {
            permitId = generateId();
        }

        public String getPermitId() {
            return permitId;
        }

        public long getLeaseTime() {
            return timeoutDate;
        }

        public void setLeaseTime(long timeoutDate) {
            this.timeoutDate = timeoutDate;
        }

        /**
         * 16 random bytes rendered as 32 hexadecimal characters, so an id never starts with ':'.
         */
        private String generateId() {
            byte[] id = new byte[16];
            ThreadLocalRandom.current().nextBytes(id);
            return ByteBufUtil.hexDump(id);
        }

        private boolean isExpired(long now) {
            return timeoutDate < now;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PermitWithLeaseTime that = (PermitWithLeaseTime) o;
            // Equal only when both id and deadline match, the same fields the set's comparator
            // uses.
            return timeoutDate == that.timeoutDate &&
                    Objects.equals(permitId, that.permitId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(permitId, timeoutDate);
        }
    }


}
