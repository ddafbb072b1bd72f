/*
 * Keeps a process-wide, in-memory record of which clients listen on which channels, and delivers
 * events by queuing them on each MemoryPubSubClient through hit. Two static maps index the same
 * subscriptions from both sides: channel to clients, and client to channels. subscribe and
 * unsubscribe update both maps under the write lock so they stay in step. publish takes only the
 * read lock, so publishers can run together but never see a half-applied change. Every
 * subscription change also queues a subscribe or unsubscribe event that carries the client's new
 * channel count.
 */
package com.fr.collections.cluster.pubsub.memory;

import com.fr.stable.collections.CollectionUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MemoryPubSubServer {

    /**
     * A client set is created for a channel on its first subscribe. unsubscribe empties these sets
     * but does not remove them.
     */
    private static final Map<String, Set<MemoryPubSubClient>> channelMap = new ConcurrentHashMap<>();
    private static final Map<MemoryPubSubClient, Set<String>> subscribedChannels = new ConcurrentHashMap<>();

    /**
     * Guards the two maps as one unit; the concurrent collections alone would not keep the maps
     * consistent with each other.
     */
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    public static int publish(String channel, String message) {
        Set<MemoryPubSubClient> clients;

        rwLock.readLock().lock();
        try {
            clients = channelMap.get(channel);
            int count = 0;
            if (!CollectionUtils.isEmpty(clients)) {
                for (MemoryPubSubClient client : clients) {
                    // Delivery is only an enqueue, so publish does not wait for handlers. The
                    // result is the number of clients queued to, and 0 for an unknown channel.
                    client.hit("message", channel, new String[]{message});
                    count++;
                }
            }
            return count;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    public static void subscribe(MemoryPubSubClient client, String... channels) {
        rwLock.writeLock().lock();

        try {
            if (client != null) {
                for (String channel : channels) {
                    // A fresh set is built on every pass and is used only when the channel has
                    // none yet.
                    Set<MemoryPubSubClient> subscribedClients = new CopyOnWriteArraySet<>();
                    channelMap.computeIfAbsent(channel, mappingFunction -> subscribedClients).add(client);

                    Set<String> subscribedChannelSet = new CopyOnWriteArraySet<>();
                    Set<String> subscribedChannels = MemoryPubSubServer.subscribedChannels.computeIfAbsent(client, mappingFunction -> subscribedChannelSet);

                    // Adding a channel twice leaves the set unchanged but still queues an event.
                    // For example, a client on {a} that calls subscribe("a","b") gets counts "1"
                    // then "2".
                    subscribedChannels.add(channel);
                    client.hit("subscribe", channel, new String[]{Integer.toString(subscribedChannels.size())});
                }
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    public static void unsubscribe(MemoryPubSubClient client, String... channels) {
        // A null client is ignored before any locking.
        if (client == null) {
            return;
        }

        rwLock.writeLock().lock();

        try {
            //unsubscribe specific channels
            if (channels.length != 0) {
                for (String channel : channels) {
                    Set<MemoryPubSubClient> subscribedClients = channelMap.get(channel);
                    if (!CollectionUtils.isEmpty(subscribedClients)) {
                        subscribedClients.remove(client);
                    }

                    Set<String> subscribedChannels = MemoryPubSubServer.subscribedChannels.get(client);

                    // If the client has no recorded channels, the method returns at once, so no
                    // event is queued for this channel or any later channel in the array.
                    if (CollectionUtils.isEmpty(subscribedChannels)) {
                        return;
                    }

                    subscribedChannels.remove(channel);
                    // The count is the client's remaining channels. Unsubscribing a channel the
                    // client never had still queues an event, with the count unchanged.
                    client.hit("unsubscribe", channel, new String[]{Integer.toString(subscribedChannels.size())});
                }

                //just unsubscribe all channels
            } else {
                // The client's entry is removed first, so a later call finds nothing to
                // unsubscribe.
                Set<String> subscribedChannels = MemoryPubSubServer.subscribedChannels.remove(client);

                if (!CollectionUtils.isEmpty(subscribedChannels)) {
                    int remain = subscribedChannels.size();
                    for (String channel : subscribedChannels) {
                        Set<MemoryPubSubClient> subscribedClients = channelMap.get(channel);
                        if (!CollectionUtils.isEmpty(subscribedClients)) {
                            subscribedClients.remove(client);
                        }
                        // The count falls by one per channel. A client with three channels gets
                        // "2", "1" and "0", and the final 0 ends its processing loop.
                        client.hit("unsubscribe", channel, new String[]{Integer.toString(--remain)});
                    }
                }
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }
}
