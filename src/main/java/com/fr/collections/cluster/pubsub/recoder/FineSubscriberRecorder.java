package com.fr.collections.cluster.pubsub.recoder;

import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which channels each subscriber listens to, so that the subscriptions can be made again
 * on a new backend after a switch.
 */
public class FineSubscriberRecorder {

    private static final Map<FineSubscriber, Set<String>> RECORDS = new ConcurrentHashMap<>();

    private FineSubscriberRecorder() {
    }

    public static void register(FineSubscriber subscriber, String... channels) {
        RECORDS.compute(subscriber, (s, set) -> {
            Set<String> result = set != null ? set : ConcurrentHashMap.<String>newKeySet();
            result.addAll(Arrays.asList(channels));
            return result;
        });
    }

    /**
     * No channels stands for all of them; a subscriber left with no channel is forgotten.
     */
    public static void unRegister(FineSubscriber subscriber, String... channels) {
        if (channels.length == 0) {
            RECORDS.remove(subscriber);
            return;
        }
        RECORDS.computeIfPresent(subscriber, (s, set) -> {
            set.removeAll(Arrays.asList(channels));
            return set.isEmpty() ? null : set;
        });
    }

    /**
     * @return a copy of the records, never null
     */
    public static Map<FineSubscriber, Set<String>> getAll() {
        Map<FineSubscriber, Set<String>> all = new HashMap<>();
        for (Map.Entry<FineSubscriber, Set<String>> entry : RECORDS.entrySet()) {
            all.put(entry.getKey(), Collections.unmodifiableSet(new HashSet<>(entry.getValue())));
        }
        return all;
    }
}
