/*
 * Base condition that holds a per-instance metric and keeps two counters per concrete subclass:
 * how often doInterrupt returned true and how often incr was called. The counters live in static
 * maps keyed by the runtime class, so all instances of one subclass add to the same totals, and
 * nothing here resets them. Subclasses supply doInterrupt, and interrupt wraps it to do the
 * counting.
 */
package com.fr.interruption;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractCondition<T> implements Condition<T> {
    /**
     * Keyed by getClass(), not by instance; a class's counter is created lazily on its first true
     * result.
     */
    private static final Map<Class, AtomicLong> TIMES = new ConcurrentHashMap<Class, AtomicLong>();

    private static final Map<Class, AtomicLong> NUMBERS = new ConcurrentHashMap<Class, AtomicLong>();

    protected T metric;

    @Override
    public T getMetric() {
        return metric;
    }

    @Override
    public void setMetric(T metric) {
        this.metric = metric;
    }

    @Override
    public boolean interrupt() {
        boolean flag = doInterrupt();
        if (flag) {
            AtomicLong atomicTimes = TIMES.get(this.getClass());
            if (atomicTimes == null) {
                // Checked again under the map's lock so two threads racing on the first hit share
                // one AtomicLong instead of one replacing the other's count.
                synchronized (TIMES) {
                    atomicTimes = TIMES.get(this.getClass());
                    if (atomicTimes == null) {
                        atomicTimes = new AtomicLong(0);
                        TIMES.put(this.getClass(), atomicTimes);
                    }
                }
            }
            atomicTimes.incrementAndGet();
        }
        return flag;
    }


    public abstract boolean doInterrupt();

    @Override
    public long getInterruptTimes() {
        AtomicLong atomicTimes = TIMES.get(this.getClass());
        if (atomicTimes != null) {
            return atomicTimes.get();
        }
        // Zero when this subclass has never interrupted.
        return 0;
    }

    @Override
    public void incr() {
        AtomicLong atomicNumbers = NUMBERS.get(this.getClass());
        if (atomicNumbers == null) {
            // Same double-checked creation as in interrupt, so concurrent first calls share one
            // counter.
            synchronized (NUMBERS) {
                atomicNumbers = NUMBERS.get(this.getClass());
                if (atomicNumbers == null) {
                    atomicNumbers = new AtomicLong(0);
                    NUMBERS.put(this.getClass(), atomicNumbers);
                }
            }
        }

        atomicNumbers.incrementAndGet();
    }

    @Override
    public long getIncrNum() {
        AtomicLong atomicNumbers = NUMBERS.get(this.getClass());
        if (atomicNumbers != null) {
            return atomicNumbers.get();
        }

        return 0;
    }

    /**
     * 默认实现为 false，需要被忽略的condition可以直接重写这个方法
     *
     * @return 是否忽略当前condition
     */
    @Override
    public boolean ignored() {
        return false;
    }
}
