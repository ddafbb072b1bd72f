/*
 * Contract for a channel subscriber: callbacks for messages and subscription changes, calls to
 * subscribe and unsubscribe channels, and access to the FinePubSubProxy it works through.
 */
package com.fr.collections.cluster.pubsub.subscriber;

import com.fr.collections.cluster.pubsub.adapter.FinePubSubProxy;

public interface FineSubscriber {
    void onMessage(String channel, String message);

    void onSubscribe(String channel, int subscribedChannels);

    void onUnsubscribe(String channel, int subscribedChannels);

    void unsubscribe(String... channel);

    void unsubscribeWhenSwitch(String... channel);

    void subscribe(String... channel);

    void setFinePubSubAdapter(FinePubSubProxy finePubSubAdapter);

    FinePubSubProxy getFinePubSubAdapter();
}
