package com.fr.task.chain;

import com.fr.log.FineLoggerFactory;

/**
 * An action whose value counts only when {@link #validate} accepts it; a failure of
 * {@link #doRun} is logged and gives no value.
 */
public abstract class AbstractAction<T> implements Action<T> {

    @Override
    public T run() {
        try {
            T value = doRun();
            return validate(value) ? value : null;
        } catch (ActionException e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            return null;
        }
    }

    protected abstract T doRun() throws ActionException;

    protected abstract boolean validate(T value);
}
