package com.fr.stable.fun.mark;

/**
 * An extension point where one implementation wins. When several are present, the one with the
 * highest layer index is used.
 */
public interface Immutable {

    /**
     * The API level the implementation was written for.
     */
    int currentAPILevel();

    /**
     * The priority of this implementation; higher wins.
     */
    int layerIndex();
}
