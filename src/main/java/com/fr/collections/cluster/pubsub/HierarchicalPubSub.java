/*
 * FinePubSub that ignores subscribe and unsubscribe callbacks and passes the body of each message
 * on its one configured channel to a HierarchicalChannel.
 */
package com.fr.collections.cluster.pubsub;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

/**
 * 层级的信息更新
 */
public class HierarchicalPubSub extends FinePubSub {

    private String channelName;

    private HierarchicalChannel channels;

    public HierarchicalPubSub(String channelName, HierarchicalChannel channels) {
        this.channelName = channelName;
        this.channels = channels;
    }

    @Override
    public void onMessage(String c, String message) {
        // Messages on any other channel are dropped, so one instance serves only channelName.
        if (StringUtils.equals(c, channelName)) {
            if (FineLoggerFactory.getLogger().isDebugEnabled() ) {
                FineLoggerFactory.getLogger().debug("[Cluster] on message channel {} , message {}" ,
                        c ,
                        message);
            }

            channels.onMessage(message);
        }
    }

    @Override
    public void onSubscribe(String c, int subscribedChannels) {

    }

    @Override
    public void onUnsubscribe(String c, int subscribedChannels) {

    }
}
