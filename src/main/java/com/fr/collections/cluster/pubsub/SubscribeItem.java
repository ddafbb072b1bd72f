package com.fr.collections.cluster.pubsub;

/**
 * What FinePubSubCentre calls for the messages of a channel that the item was subscribed to.
 */
public interface SubscribeItem {

    void onMessage(String message);

    /**
     * Called when the store confirms the channel's subscription.
     */
    default void onSubscribe(String channel, int subscribedChannels) {
    }
}
