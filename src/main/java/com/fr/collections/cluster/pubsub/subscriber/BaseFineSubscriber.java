/*
 * Base subscriber that sends subscribe and unsubscribe calls through an attached FinePubSubProxy
 * and records them in FineSubscriberRecorder; onMessage is left to subclasses. The proxy must be
 * set with setFinePubSubAdapter before either call, or check throws IllegalStateException.
 */
package com.fr.collections.cluster.pubsub.subscriber;

import com.fr.collections.cluster.pubsub.adapter.FinePubSubProxy;
import com.fr.collections.cluster.pubsub.recoder.FineSubscriberRecorder;

public abstract class BaseFineSubscriber implements FineSubscriber {

    private FinePubSubProxy finePubSubProxy;

    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
    }


    @Override
    public void onUnsubscribe(String channel, int subscribedChannels) {
    }

    @Override
    public void unsubscribe(String... channels) {
        check();
        finePubSubProxy.unsubscribe(channels);
        // The recorder is updated only after the proxy call returns, so a proxy that throws leaves
        // the record unchanged.
        FineSubscriberRecorder.unRegister(this, channels);
    }

    @Override
    public void unsubscribeWhenSwitch(String... channels) {
        check();
        // Unlike unsubscribe, this leaves FineSubscriberRecorder's record of these channels in
        // place.
        finePubSubProxy.unsubscribe(channels);
    }

    @Override
    public void subscribe(String... channels) {
        check();
        finePubSubProxy.subscribe(channels);
        FineSubscriberRecorder.register(this, channels);
    }

    @Override
    public void setFinePubSubAdapter(FinePubSubProxy finePubSubAdapter) {
        this.finePubSubProxy = finePubSubAdapter;
    }

    @Override
    public FinePubSubProxy getFinePubSubAdapter() {
        return finePubSubProxy;
    }

    private void check() {
        if (finePubSubProxy == null) {
            throw new IllegalStateException("");
        }
    }
}
