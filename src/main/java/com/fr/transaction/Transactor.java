package com.fr.transaction;

import com.fr.config.dao.impl.BatchSubmitListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the batch submit listeners and submits them all at the end of a configuration
 * transaction.
 */
public class Transactor {

    private final List<BatchSubmitListener> listeners = new CopyOnWriteArrayList<BatchSubmitListener>();

    Transactor() {
    }

    public void add(BatchSubmitListener listener) {
        listeners.add(listener);
    }

    public void remove(BatchSubmitListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls every listener in the order they were added; the first failure is thrown.
     */
    public void submit() {
        for (BatchSubmitListener listener : listeners) {
            listener.onSubmit();
        }
    }
}
