package com.fr.cluster.message;

/**
 * The side of the cluster transport that sends messages to other nodes.
 */
public interface ClusterClient {

    /**
     * Flags a message is sent with.
     */
    enum MessageTag {

        /**
         * Out of band: delivered at once, not queued behind the sender's other messages.
         */
        OOB
    }
}
