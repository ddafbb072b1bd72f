/*
 * Receives pub/sub events for one in-memory subscriber and passes them to callback methods.
 * MemoryPubSubServer queues each event on this client through hit, as a triple of type, channel or
 * pattern, and string values. process runs on the thread that called proceed, takes the events one
 * at a time and calls the matching on* method. Subscribe and unsubscribe events carry the client's
 * channel count, which process stores, so the loop ends once that count drops to zero. The
 * callbacks and the pattern methods have empty bodies here, so reacting to events needs a subclass
 * that overrides them.
 */
package com.fr.collections.cluster.pubsub.memory;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.combination.Triple;
import redis.clients.jedis.Client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MemoryPubSubClient {
    /**
     * Channel count as last reported by an event that process has handled, not read from the
     * server. It starts at 0 and only process writes it.
     */
    private int subscribedChannels = 0;

    /**
     * Unbounded, so hit never blocks or refuses while the server holds its write lock. take in
     * poll waits while the queue is empty.
     */
    private BlockingQueue<Triple<String, String, String[]>> messagesQueue = new LinkedBlockingQueue<>();

    public void onMessage(String channel, String message) {
    }

    public void onPMessage(String pattern, String channel, String message) {
    }

    public void onSubscribe(String channel, int subscribedChannels) {
    }

    public void onUnsubscribe(String channel, int subscribedChannels) {
    }

    public void onPUnsubscribe(String pattern, int subscribedChannels) {
    }

    public void onPSubscribe(String pattern, int subscribedChannels) {
    }

    public void onPong(String pattern) {
    }

    /**
     * Unsubscribe from all of the channels
     */
    public void unsubscribe() {
        // An empty channel array tells the server to drop every channel of this client. The server
        // queues one unsubscribe event per channel, with counts falling to 0.
        MemoryPubSubServer.unsubscribe(this);
    }

    /**
     * Unsubscribe the given channels.
     *
     * @param channels channels
     */
    public void unsubscribe(String... channels) {
        MemoryPubSubServer.unsubscribe(this, channels);
    }

    /**
     * Subscribe the given channels.
     *
     * @param channels channels
     */
    public void subscribe(String... channels) {
        MemoryPubSubServer.subscribe(this, channels);
    }

    public void psubscribe(String... patterns) {
    }

    public void punsubscribe() {
    }

    public void punsubscribe(String... patterns) {
    }

    public void ping() {
    }

    /**
     * @return true if the client is still subscribing.
     */
    public boolean isSubscribed() {
        // Reflects only events that process has already taken. Right after subscribe this is still
        // false until the queued subscribe event has been handled.
        return this.subscribedChannels > 0;
    }

    public void proceedWithPatterns(Client client, String... patterns) {
    }

    /**
     * Subscribe the given channels.
     * <p>
     * This will return a blocking call, which starts listening to the channels
     *
     * @param channels channels
     */
    public void proceed(String... channels) {
        // The server queues the subscribe events during this call, so process finds them already
        // waiting. For example, subscribe("a","b") queues counts "1" and "2".
        subscribe(channels);

        process();
    }

    private void process() {
        // A do-while because the count is still 0 on entry: the body must consume the first queued
        // subscribe event before the condition is tested. The loop ends after an event reports a
        // count of 0.
        do {
            Triple<String, String, String[]> pop = poll();

            // Null only when take was interrupted. The loop then re-checks the count and waits
            // again if the client is still subscribed.
            if (pop != null) {

                String type = pop.getLeft();
                String channelOrPattern = pop.getMiddle();
                String[] value = pop.getRight();

                if (StringUtils.equals("subscribe", type)) {
                    // value[0] is the decimal channel count that the server put into the event.
                    this.subscribedChannels = Integer.parseInt(value[0]);
                    onSubscribe(channelOrPattern, subscribedChannels);
                } else if (StringUtils.equals("unsubscribe", type)) {
                    this.subscribedChannels = Integer.parseInt(value[0]);
                    onUnsubscribe(channelOrPattern, subscribedChannels);
                } else if (StringUtils.equals("message", type)) {
                    onMessage(channelOrPattern, value[0]);
                } else if (StringUtils.equals("pmessage", type)) {
                    // For pattern messages the middle of the triple is the pattern, value[0] is
                    // the channel and value[1] is the message.
                    onPMessage(channelOrPattern, value[0], value[1]);
                } else if (StringUtils.equals("psubscribe", type)) {
                    this.subscribedChannels = Integer.parseInt(value[0]);
                    onPSubscribe(channelOrPattern, subscribedChannels);
                } else if (StringUtils.equals("punsubscribe", type)) {
                    this.subscribedChannels = Integer.parseInt(value[0]);
                    onPUnsubscribe(channelOrPattern, subscribedChannels);
                } else {
                    // "pong" goes to onPong and any other type throws.
                    if (!StringUtils.equals("pong", type)) {
                        throw new RuntimeException("[PubSub] Unknown message type: " + type);
                    }
                    onPong(channelOrPattern);
                }
            }
        }
        while (isSubscribed());
    }

    public int getSubscribedChannels() {
        return subscribedChannels;
    }

    public void hit(String messageType, String channelOrPattern, String[] value) {
        // Called from MemoryPubSubServer, possibly on another thread. It only enqueues, so the
        // handlers run later on the thread inside process.
        messagesQueue.offer(Triple.wrap(messageType, channelOrPattern, value));
    }

    private Triple<String, String, String[]> poll() {
        try {
            return messagesQueue.take();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
            return null;
        }
    }
}
