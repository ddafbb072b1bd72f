/*
 * Bridges an in-memory pub/sub client and a FineSubscriber inside one JVM, forwarding events to
 * the subscriber and requests to the client.
 */
package com.fr.collections.cluster.pubsub.adapter;

import com.fr.collections.cluster.pubsub.memory.MemoryPubSubClient;
import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;

/**
 * 单机pubsub适配
 */
public class StandalonePubSubProxy implements FinePubSubProxy {

    private FineSubscriber subscriber;

    private MemoryPubSubClient pubSubClient;

    public StandalonePubSubProxy() {
    }

    @Override
    public void onMessage(String channel, String message) {
        // Unlike FinePubSub, events are never silently dropped: before both setters have run,
        // every event or request throws.
        check();

        subscriber.onMessage(channel, message);
    }

    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
        check();

        subscriber.onSubscribe(channel, subscribedChannels);
    }

    @Override
    public void onUnsubscribe(String channel, int subscribedChannels) {
        check();

        subscriber.onUnsubscribe(channel, subscribedChannels);
    }

    @Override
    public void unsubscribe(String... channel) {
        check();

        pubSubClient.unsubscribe(channel);
    }

    @Override
    public void subscribe(String... channel) {
        check();

        pubSubClient.subscribe(channel);
    }

    @Override
    public void setSubscriber(FineSubscriber subscriber) {
        this.subscriber = subscriber;
    }


    @Override
    public void setPubSubClient(Object pubSubClient) {
        // Fails with ClassCastException unless given a MemoryPubSubClient; the setters themselves
        // do not call check.
        this.pubSubClient = (MemoryPubSubClient) pubSubClient;
    }

    @Override
    public Object getPubSubClient() {
        return pubSubClient;
    }

    /**
     * Throws IllegalStateException with an empty message when the client or the subscriber is
     * null.
     */
    private void check() {
        if (pubSubClient == null || subscriber == null) {
            throw new IllegalStateException("");
        }
    }
}
