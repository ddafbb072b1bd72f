/*
 * Keeps one store subscription per channel and fans its messages out to any number of
 * SubscribeItem handlers, shared through the getInstance singleton. The first subscribe for a
 * channel builds an anonymous FinePubSub that looks up handlers by channel. It wraps that in a
 * FineSubscriber stored in subEntries and hands it to the client's pub/sub hub; later subscribes
 * only append handlers. Unsubscribe removes a handler and drops the store subscription only when
 * the channel's handler list becomes empty.
 */
package com.fr.collections.cluster.pubsub;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.subscriber.BaseFineSubscriber;
import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于订阅信息的订阅的中心
 * 提供了对于特定Channel的监听订阅
 */
public class FinePubSubCentre {

    /**
     * Handlers per channel. Each list is copy-on-write, so message delivery can walk it while
     * handlers are added or removed.
     */
    private final Map<String, List<SubscribeItem>> entries = new ConcurrentHashMap<String, List<SubscribeItem>>();
    /**
     * One subscriber per channel currently subscribed at the hub; its presence decides whether
     * subscribe talks to the store or only adds a handler.
     */
    private final Map<String, FineSubscriber> subEntries = new ConcurrentHashMap<String, FineSubscriber>();
    private static FinePubSubCentre instance = new FinePubSubCentre();

    public static FinePubSubCentre getInstance() {
        return instance;
    }

    /**
     * 订阅特定Channel消息
     * 需要额外注册SubscribeItem
     * 仅仅会向FinePubSubCentre注册特定的Channel监听
     *
     * @param subscribeItem 消息抵达后的处理
     * @param channel       特定Channel的频道
     * @param storeClient   StoreClient
     */
    public void subscribe(StoreCollectionsClient storeClient, final String channel, SubscribeItem subscribeItem) {
        //第一次订阅字段，因为特殊处理啦
        if (subEntries.get(channel) == null) {
            // Checked again under the map's monitor, so two threads subscribing the same new
            // channel create only one hub subscription.
            synchronized (subEntries) {
                if (subEntries.get(channel) == null) {
                    final FinePubSub sub = new FinePubSub() {

                        @Override
                        public void onMessage(String ch, String message) {
                            // Delivers on the channel the message arrived with; a channel without
                            // handlers yields an empty list and nothing happens.
                            for (SubscribeItem s : getSubscribeItems(ch)) {
                                s.onMessage(message);
                            }
                        }

                        @Override
                        public void onSubscribe(String ch, int subscribedChannels) {
                            for (SubscribeItem s : getSubscribeItems(ch)) {
                                s.onSubscribe(ch, subscribedChannels);
                            }
                        }

                        // Unsubscribe callbacks are not passed on to handlers.
                        @Override
                        public void onUnsubscribe(String ch, int subscribedChannels) {
                        }
                    };

                    //生成订阅者。通过sub转化消息
                    FineSubscriber subscriber = new BaseFineSubscriber() {
                        @Override
                        public void onMessage(String ch, String message) {
                            sub.onMessage(ch, message);
                        }

                        @Override
                        public void onSubscribe(String ch, int subscribedChannels) {
                            sub.onSubscribe(ch, subscribedChannels);
                        }

                        @Override
                        public void onUnsubscribe(String ch, int subscribedChannels) {
                            sub.onUnsubscribe(ch, subscribedChannels);
                        }
                    };
                    // Recorded before the hub call, so a concurrent subscribe on this channel
                    // takes the already-subscribed path and unsubscribe can find it.
                    subEntries.put(channel, subscriber);

                    //添加订阅事件
                    addSubItem(channel, subscribeItem);
                    //开始订阅
                    storeClient.getPubSubHub().subscribe(subscriber, channel);
                } else {
                    //已经订阅过了，直接添加订阅事件即可
                    addSubItem(channel, subscribeItem);
                }
            }
        } else {
            //已经订阅过了，直接添加订阅事件即可
            addSubItem(channel, subscribeItem);
        }
    }


    /**
     * 取消订阅
     * 只取消这个Channel
     *
     * @param subscribeItem 订阅事件
     * @param channel       特定Channel
     */
    public void unsubscribe(StoreCollectionsClient storeClient, String channel, SubscribeItem subscribeItem) {
        FineSubscriber finePubSub = subEntries.get(channel);
        if (finePubSub == null) {
            return;
        }
        //尝试移除订阅事件，只有空了才会取消订阅！
        if (removeSubItem(channel, subscribeItem)) {
            // Example: with handlers A and B on a channel, removing A returns false and the
            // subscription stays. Removing B then empties the list, so the subscriber unsubscribes
            // and leaves subEntries.
            finePubSub.unsubscribe(channel);
            subEntries.remove(channel);
        }
    }

    /**
     * 通过特定的Channel获得对应的SubscribeItem
     * FinePubSubCentre会从这里调用以执行
     * 具体的订阅事情
     *
     * @param channel Channel
     * @return 对应Channel的订阅事件
     */
    private List<SubscribeItem> getSubscribeItems(String channel) {
        // Returns a fresh list, so callers iterate a snapshot of the matched handlers rather than
        // the stored list.
        List<SubscribeItem> subscribeItems = new ArrayList<SubscribeItem>();
        for (Map.Entry<String, List<SubscribeItem>> entry : entries.entrySet()) {
            if (StringUtils.equals(entry.getKey(), channel)) {
                subscribeItems.addAll(entry.getValue());
            }
        }
        return subscribeItems;
    }

    private void addSubItem(String channel, SubscribeItem item) {
        List<SubscribeItem> items = entries.get(channel);
        if (items == null) {
            // Locks this while removeSubItem locks entries; the list is copy-on-write, so an add,
            // a remove and a walk of the same list do not disturb each other.
            synchronized (this) {
                items = entries.get(channel);
                if (items == null) {
                    items = new CopyOnWriteArrayList<SubscribeItem>();
                    entries.put(channel, items);
                }
            }
        }
        items.add(item);
    }

    private boolean removeSubItem(String channel, SubscribeItem item) {
        List<SubscribeItem> items = entries.get(channel);
        if (items == null) {
            return false;
        }
        synchronized (entries) {
            // True only when this call removed the item and left the list empty. The empty list
            // itself stays in entries and is reused by a later addSubItem for the channel.
            return items.remove(item) && items.isEmpty();
        }
    }

}
