/*
 * Decorates a FinePubSubHub through AbstractCollectionWrapper, passing subscribe and publish
 * unchanged to the wrapped hub held in t.
 */
package com.fr.collections.cluster.pubsub.hub;

import com.fr.collections.cluster.pubsub.subscriber.FineSubscriber;
import com.fr.collections.wrapper.AbstractCollectionWrapper;

/**
 * wrapper
 */
public class FinePubSubHubWrapper extends AbstractCollectionWrapper<FinePubSubHub> implements FinePubSubHub {

    public FinePubSubHubWrapper(FinePubSubHub entity) {
        // The wrapped entity is registered in the base class together with the FinePubSubHub
        // interface type.
        super(entity, FinePubSubHub.class);
    }

    @Override
    public void subscribe(FineSubscriber subscriber, String... channels) {
        t.subscribe(subscriber, channels);
    }

    @Override
    public void publish(String channel, String message) {
        t.publish(channel, message);
    }
}
