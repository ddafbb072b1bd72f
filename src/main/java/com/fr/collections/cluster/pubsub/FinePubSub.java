/*
 * Adapts Jedis pub/sub to the FinePubSubProxy contract. Callbacks from the Redis connection go to
 * the subscriber set through setSubscriber, while subscribe and unsubscribe requests go to the
 * JedisPubSub set through setPubSubClient. Unsubscribe and setPubSubClient share a lock, so
 * channels unsubscribed before the client arrives are replayed once it is set.
 */
package com.fr.collections.cluster.pubsub;

import com.fr.collections.cluster.pubsub.adapter.FinePubSubProxy;
import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;
import com.fr.store.impl.accessor.api.FineStore;
import redis.clients.jedis.JedisPubSub;

/**
 * 与Redis的PubSub对接，这是一个Redis客户端
 * 当Redis Server收发信息时都会触发相应方法
 * 外部通过setSubscriber设置合适的订阅者
 */
public class FinePubSub implements FinePubSubProxy {

    /**
     * Receiver of forwarded callbacks; while it is null, every callback is dropped.
     */
    private FineSubscriber subscriber;

    /**
     * Client that carries out subscribe and unsubscribe; it is null until setPubSubClient runs.
     */
    private JedisPubSub jedisPubSub;

    public FinePubSub() {
    }

    @Override
    public void onMessage(String channel, String message) {
        if (subscriber != null) {
            subscriber.onMessage(channel, message);
        }
    }

    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
        if (subscriber != null) {
            subscriber.onSubscribe(channel, subscribedChannels);
        }
    }

    @Override
    public void onUnsubscribe(String channel, int subscribedChannels) {
        if (subscriber != null) {
            subscriber.onUnsubscribe(channel, subscribedChannels);
        }
    }

    /**
     * Channels unsubscribed before the client was set, unsubscribed when it is set.
     */
    private String[] pendingUnsubscribe;

    @Override
    public synchronized void unsubscribe(String... channel) {
        // Without a client set via setPubSubClient, subscribe does nothing and unsubscribe waits
        // for the client.
        if (jedisPubSub != null) {
            jedisPubSub.unsubscribe(channel);
        } else {
            // A second call before the client is set replaces this array instead of adding to it,
            // so only the latest channels are replayed.
            pendingUnsubscribe = channel;
        }
    }

    @Override
    public void subscribe(String... channel) {
        if (jedisPubSub != null) {
            jedisPubSub.subscribe(channel);
        }
    }

    @Override
    public void setSubscriber(FineSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Deprecated
    public void setFineStore(FineStore fineStore) {
    }

    @Override
    public synchronized void setPubSubClient(Object pubSubClient) {
        // The cast fails with ClassCastException for anything but a JedisPubSub; null is accepted
        // and leaves any pending channels waiting.
        this.jedisPubSub = (JedisPubSub) pubSubClient;
        if (pendingUnsubscribe != null && jedisPubSub != null) {
            jedisPubSub.unsubscribe(pendingUnsubscribe);
            pendingUnsubscribe = null;
        }
    }

    @Override
    public Object getPubSubClient() {
        return jedisPubSub;
    }
}
