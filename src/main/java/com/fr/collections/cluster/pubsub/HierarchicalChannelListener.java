package com.fr.collections.cluster.pubsub;

/**
 * Receives the messages of one key of a HierarchicalChannel, without the key's prefix.
 */
public interface HierarchicalChannelListener {

    void onMessage(String message);
}
