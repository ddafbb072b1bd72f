package com.fr.cluster.rpc.proxy;

/**
 * Base of the {@link RemoteResultHandler}s.
 */
public abstract class AbstractRemoteResultHandler implements RemoteResultHandler {
}
