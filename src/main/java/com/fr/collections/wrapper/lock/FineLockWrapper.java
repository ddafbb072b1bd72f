package com.fr.collections.wrapper.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineLockEvent;
import com.fr.collections.api.FineLockListener;
import com.fr.collections.wrapper.AbstractDelegatingLockWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a FineLock and passes every call to t. The lock event listeners are kept here, so they
 * outlive a backend switch; the real lock reads them back through {@link #getListeners}.
 */
public class FineLockWrapper extends AbstractDelegatingLockWrapper<FineLock> implements FineLock {

    private final Map<FineLockEvent, FineLockListener> listeners = new ConcurrentHashMap<>();

    public FineLockWrapper(FineLock fineLock) {
        super(fineLock, FineLock.class, null);
    }

    /**
     * A lock held on the old backend is lost with it: the LOSE_LOCK listener hears of it.
     */
    @Override
    public void beforeSetRealObj() {
        FineLockListener listener = listeners.get(FineLockEvent.LOSE_LOCK);
        if (listener != null && t.isLocked()) {
            listener.call();
        }
    }

    /**
     * @return the listener of the event, or null
     */
    public FineLockListener getListeners(FineLockEvent event) {
        return listeners.get(event);
    }

    @Override
    public void whenLoseLock(FineLockListener listener) {
        listenLockEvent(FineLockEvent.LOSE_LOCK, listener);
    }

    @Override
    public void listenLockEvent(FineLockEvent event, FineLockListener listener) {
        listeners.put(event, listener);
    }

    @Override
    public void lockInterruptibly(long timeout, TimeUnit unit) throws InterruptedException {
        t.lockInterruptibly(timeout, unit);
    }

    @Override
    public void lock(long timeout, TimeUnit unit) {
        t.lock(timeout, unit);
    }

    @Override
    public boolean forceUnlock() {
        return t.forceUnlock();
    }

    @Override
    public boolean isLocked() {
        return t.isLocked();
    }

    @Override
    public boolean isHeldByThread(long id) {
        return t.isHeldByThread(id);
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return t.isHeldByCurrentThread();
    }

    @Override
    public int getHoldCount() {
        return t.getHoldCount();
    }

    @Override
    public void destroy() {
        t.destroy();
    }

    @Override
    public boolean tryLock(long waitTimeout, long lockTimeout, TimeUnit unit) throws InterruptedException {
        return t.tryLock(waitTimeout, lockTimeout, unit);
    }
}
