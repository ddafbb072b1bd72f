package com.fr.interruption;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the condition scenes. Each scene class gets its own index, from 1 up, so that scenes do
 * not share a builder slot in {@link Conditions}; 0 stays for scenes that keep the default.
 */
public abstract class AbstractConditionScene implements ConditionScene {

    private static final AtomicInteger NEXT_INDEX = new AtomicInteger(1);
    private static final Map<Class<?>, Integer> INDEXES = new ConcurrentHashMap<Class<?>, Integer>();

    private final int index = INDEXES.computeIfAbsent(getClass(), c -> NEXT_INDEX.getAndIncrement());

    @Override
    public int getIndex() {
        return index;
    }
}
