package com.fr.collections.cluster.pubsub.hub;

import com.fr.collections.api.FineCollectionObject;
import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;

/**
 * Subscribing and publishing go through the same hub so an implementation can keep its server and
 * clients together.
 */
public interface FinePubSubHub extends FineCollectionObject {

    /**
     * 向hub注册订阅
     *
     * @param subscriber 订阅
     * @param channels   频道列表
     */
    void subscribe(FineSubscriber subscriber, String... channels);


    /**
     * 发送信息
     *
     * @param channel 频道
     * @param message 信息
     */
    void publish(String channel, String message);

}
