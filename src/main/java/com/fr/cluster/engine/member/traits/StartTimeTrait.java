package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;

/**
 * When the node started, in milliseconds; compared with another node's, it orders them by start.
 */
public class StartTimeTrait implements NodeTrait<Long, Integer> {

    private static final long serialVersionUID = -5236406281862478946L;

    private final Long startTime;

    public StartTimeTrait(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public Type traitType() {
        return Type.START_TIME;
    }

    @Override
    public Long get() {
        return startTime;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V compareTo(NodeTrait<Long, Integer> other) {
        return (V) Integer.valueOf(startTime.compareTo(other.get()));
    }
}
