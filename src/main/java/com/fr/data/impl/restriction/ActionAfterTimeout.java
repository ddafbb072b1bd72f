package com.fr.data.impl.restriction;

/**
 * What to do to clear up after a task's time ran out.
 */
public interface ActionAfterTimeout {

    ActionAfterTimeout EMPTY = new ActionAfterTimeout() {
        @Override
        public void doAction() {
        }
    };

    void doAction() throws Exception;
}
