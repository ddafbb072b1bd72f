package com.fr.io.base.layer;

/**
 * A layer of the resource module, run by {@link ComponentsLauncher}: built, put in service,
 * taken out of service and torn down, in that order.
 *
 * @param <T> the context the layer offers to its users
 */
public interface ComponentLayer<T> {

    /**
     * Builds what the layer needs.
     */
    void construct();

    /**
     * Puts the layer in service.
     */
    void activate();

    /**
     * Takes the layer out of service; it may be activated again.
     */
    void passive();

    /**
     * Releases what construct built.
     */
    void destruct();

    /**
     * The context of the layer.
     */
    T entrance();
}
