package com.fr.cluster.engine.base.exception;

/**
 * The node called has not set up the service yet (it has not joined).
 */
public class ClusterNodeNotReadyException extends RuntimeException {

    private static final long serialVersionUID = -2459513961733394467L;

    public ClusterNodeNotReadyException(String message) {
        super(message);
    }
}
