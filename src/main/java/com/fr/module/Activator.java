package com.fr.module;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.module.listener.AbstractStableKeyExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;

/**
 * Starts and stops one part of the program. A {@link Module} runs the activators in order.
 * <p>
 * Values added under a key are shared by all activators. Event listeners, executors and key
 * executors taken through this class end when the activator stops; the values it added and the
 * validators it bound are withdrawn when the whole module stops.
 */
public abstract class Activator {

    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<Listener<?>>();
    private final List<ExecutorService> executors = new CopyOnWriteArrayList<ExecutorService>();
    private final List<Execution<?>> executions = new CopyOnWriteArrayList<Execution<?>>();
    private final List<Runnable> withdrawals = new CopyOnWriteArrayList<Runnable>();

    public Activator() {
    }

    public abstract void start();

    public abstract void stop();

    /**
     * The values that any activator added under the key; never null.
     */
    protected <T> List<T> findMutable(BaseStableKey<T> key) {
        return MutableRegistry.find(key);
    }

    /**
     * Adds values under the key for every activator to find. Null values are skipped. A validator
     * bound to the key may reject the call by throwing; then none of the values is added.
     */
    @SafeVarargs
    protected final <T> void addMutable(final BaseStableKey<T> key, T... values) {
        if (values == null) {
            return;
        }
        final List<T> added = new ArrayList<T>();
        for (T value : values) {
            if (value != null) {
                added.add(value);
            }
        }
        MutableRegistry.add(key, added);
        withdrawals.add(new Runnable() {
            @Override
            public void run() {
                for (T value : added) {
                    MutableRegistry.remove(key, value);
                }
            }
        });
    }

    /**
     * The object that the program registered for the type, or null.
     */
    protected <T> T findSingleton(Class<T> type) {
        return ModuleContext.findSingleton(type);
    }

    /**
     * Runs singleStart on the values of the key now and on every value added later, until this
     * activator stops; then singleEnd runs on each of them.
     */
    protected <T> void registerMutable(BaseStableKey<T> key, AbstractStableKeyExecutor<? super T> executor) {
        Execution<T> execution = new Execution<T>(key, executor);
        List<T> current = MutableRegistry.subscribe(key, execution);
        executions.add(execution);
        for (T value : current) {
            execution.accept(value);
        }
    }

    /**
     * Runs singleStart on the values the key holds now; singleEnd runs on them when this
     * activator stops.
     */
    protected <T> void executeMutable(BaseStableKey<T> key, AbstractStableKeyExecutor<? super T> executor) {
        Execution<T> execution = new Execution<T>(key, executor);
        executions.add(execution);
        for (T value : MutableRegistry.find(key)) {
            execution.accept(value);
        }
    }

    /**
     * Checks with the validator every value added under the key from now on.
     */
    protected <T> void bindValidator(final BaseStableKey<T> key, final StableKeyValidator<? super T> validator) {
        MutableRegistry.bind(key, validator);
        withdrawals.add(new Runnable() {
            @Override
            public void run() {
                MutableRegistry.unbind(key, validator);
            }
        });
    }

    /**
     * Listens to the event until this activator stops.
     */
    protected <T> void listenEvent(Event<T> event, Listener<T> listener) {
        EventDispatcher.listen(event, listener);
        listeners.add(listener);
    }

    /**
     * A single-thread executor that is shut down when this activator stops.
     */
    protected ExecutorService newSingleThreadExecutor(ThreadFactory factory) {
        ExecutorService executor = Executors.newSingleThreadExecutor(factory);
        executors.add(executor);
        return executor;
    }

    /**
     * Ends what the activator took while running: listeners, executors and key executors (singleEnd
     * runs in reverse order of singleStart).
     */
    void release() {
        for (Listener<?> listener : listeners) {
            EventDispatcher.stopListen(listener);
        }
        listeners.clear();
        for (ExecutorService executor : executors) {
            executor.shutdownNow();
        }
        executors.clear();
        List<Execution<?>> ended = new ArrayList<Execution<?>>(executions);
        executions.clear();
        Collections.reverse(ended);
        for (Execution<?> execution : ended) {
            execution.end();
        }
    }

    /**
     * Removes the values this activator added and the validators it bound.
     */
    void withdraw() {
        for (Runnable withdrawal : withdrawals) {
            withdrawal.run();
        }
        withdrawals.clear();
    }

    /**
     * One key executor at work: remembers the values it started so that it can end them.
     */
    private static final class Execution<T> implements Consumer<T> {
        private final BaseStableKey<T> key;
        private final AbstractStableKeyExecutor<? super T> executor;
        private final List<T> started = new CopyOnWriteArrayList<T>();

        Execution(BaseStableKey<T> key, AbstractStableKeyExecutor<? super T> executor) {
            this.key = key;
            this.executor = executor;
        }

        @Override
        public void accept(T value) {
            executor.executeStart(value);
            started.add(value);
        }

        void end() {
            MutableRegistry.unsubscribe(key, this);
            List<T> values = new ArrayList<T>(started);
            started.clear();
            Collections.reverse(values);
            for (T value : values) {
                try {
                    executor.executeEnd(value);
                } catch (RuntimeException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }
}
