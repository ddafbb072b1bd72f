package com.fr.collections.wrapper;

import com.fr.collections.api.FineQueue;

/**
 * Wraps a FineQueue and passes every call to the held queue t.
 */
public class FineQueueWrapper<V> extends AbstractDelegatingCollectionWrapper<V, FineQueue<V>> implements FineQueue<V> {

    public FineQueueWrapper(FineQueue<V> fineQueue) {
        super(fineQueue, FineQueue.class);
    }

    @Override
    public boolean offer(V v) {
        return t.offer(v);
    }

    @Override
    public V remove() {
        return t.remove();
    }

    @Override
    public V poll() {
        return t.poll();
    }

    @Override
    public V element() {
        return t.element();
    }

    @Override
    public V peek() {
        return t.peek();
    }
}
