package com.fr.collections.cluster.pubsub;

import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries many logical channels (keys) over one store channel: each message starts with its key's
 * prefix, "length:key:", and goes to the listeners of that key.
 */
public class HierarchicalChannel {

    private static final char SEPARATOR = ':';

    private final String channel;

    private final Map<String, List<HierarchicalChannelListener>> listeners = new ConcurrentHashMap<String, List<HierarchicalChannelListener>>();

    public HierarchicalChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @return the store channel to publish the encoded messages on
     */
    public String getPublishName() {
        return channel;
    }

    public String getMessagePrefix(String key) {
        return String.valueOf(key.length()) + SEPARATOR + key + SEPARATOR;
    }

    public String encodeMessage(String key, String message) {
        return getMessagePrefix(key) + message;
    }

    public void subscribe(String key, HierarchicalChannelListener listener) {
        listeners.compute(key, (k, list) -> {
            List<HierarchicalChannelListener> result = list != null ? list : new CopyOnWriteArrayList<HierarchicalChannelListener>();
            result.add(listener);
            return result;
        });
    }

    public void unsubscribe(String key, HierarchicalChannelListener listener) {
        listeners.computeIfPresent(key, (k, list) -> {
            list.remove(listener);
            return list.isEmpty() ? null : list;
        });
    }

    /**
     * A message of the store channel: handed, without its prefix, to the listeners of its key.
     */
    public void onMessage(String message) {
        try {
            int lengthEnd = message.indexOf(SEPARATOR);
            int keyLength = Integer.parseInt(message.substring(0, lengthEnd));
            String key = message.substring(lengthEnd + 1, lengthEnd + 1 + keyLength);
            String payload = message.substring(lengthEnd + keyLength + 2);
            List<HierarchicalChannelListener> keyListeners = listeners.get(key);
            if (keyListeners != null) {
                for (HierarchicalChannelListener listener : keyListeners) {
                    listener.onMessage(payload);
                }
            }
        } catch (RuntimeException e) {
            FineLoggerFactory.getLogger().error(e, "[Cluster] Bad message {} on channel {}", message, channel);
        }
    }
}
