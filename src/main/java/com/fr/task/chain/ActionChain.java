package com.fr.task.chain;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries its actions in order and answers the first value one of them gives; null when none does.
 */
public class ActionChain<T> {

    private final List<Action<T>> actions;

    ActionChain(List<Action<T>> actions) {
        this.actions = new ArrayList<Action<T>>(actions);
    }

    public T run() {
        for (Action<T> action : actions) {
            T value = action.run();
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
