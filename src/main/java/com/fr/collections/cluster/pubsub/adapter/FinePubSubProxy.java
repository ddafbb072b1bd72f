/*
 * Defines the bridge between a pub/sub client and a FineSubscriber: the on* methods carry events
 * from the client, while subscribe and unsubscribe carry requests to it.
 */
package com.fr.collections.cluster.pubsub.adapter;

import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;

/**
 * The client is typed Object; each implementation casts it to its own client type.
 */
public interface FinePubSubProxy {

    /**
     * 收到信息时
     */
    void onMessage(String channel, String message);

    /**
     * 订阅时
     */
    void onSubscribe(String channel, int subscribedChannels);

    /**
     * 取消订阅时
     */
    void onUnsubscribe(String channel, int subscribedChannels);

    /**
     * 取消订阅
     */
    void unsubscribe(String... channels);

    /**
     * 订阅
     */
    void subscribe(String... channels);

    /**
     * 设置订阅者
     */
    void setSubscriber(FineSubscriber subscriber);

    /**
     * 设置pub sub 客户端
     */
    void setPubSubClient(Object client);

    /**
     * 获取pub sub 客户端
     */
    Object getPubSubClient();

}
