package com.fr.cluster.core;

import java.io.Serializable;

/**
 * A fact about a node that other nodes compare with their own (its jars, start time, machine,
 * addresses). T is the value, R what a comparison gives.
 */
public interface NodeTrait<T, R> extends Serializable {

    /**
     * The kinds of trait a node carries.
     */
    enum Type {
        JAR, START_TIME, MACHINE_UUID, ADDRESS
    }

    Type traitType();

    T get();

    /**
     * Compares this trait with the same trait of another node; the result is typed as the caller
     * reads it (a number for an order, a map of differences, ...).
     */
    <V> V compareTo(NodeTrait<T, R> other);
}
