package com.fr.stable.fun.mark;

/**
 * An extension point that may have many implementations at once; each one is told apart by its
 * mark.
 */
public interface Mutable {

    /**
     * The API level the implementation was written for.
     */
    int currentAPILevel();

    /**
     * A string that identifies this implementation among the others of the same point.
     */
    String mark4Provider();
}
