package com.fr.task.chain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds an {@link ActionChain} of the actions given, in order.
 */
public class ActionChainBuilder<T> {

    private final List<Action<T>> actions = new ArrayList<Action<T>>();

    private ActionChainBuilder() {
    }

    public static <T> ActionChainBuilder<T> newBuilder(Class<T> type) {
        return new ActionChainBuilder<T>();
    }

    @SafeVarargs
    public final ActionChainBuilder<T> with(Action<T>... actions) {
        this.actions.addAll(Arrays.asList(actions));
        return this;
    }

    public ActionChain<T> build() {
        return new ActionChain<T>(actions);
    }
}
