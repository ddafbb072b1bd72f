package com.fr.cluster.engine.core.jchannel;

import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Channel;
import com.fr.third.jgroups.ChannelListener;

/**
 * Logs channel lifecycle events; subclasses override single callbacks while keeping the rest.
 */
public class BaseChannelListener implements ChannelListener {

    @Override
    public void channelConnected(Channel channel) {
        FineLoggerFactory.getLogger().info("[Cluster] Channel {} connected.", channel.getClusterName());
    }

    @Override
    public void channelDisconnected(Channel channel) {
        FineLoggerFactory.getLogger().info("[Cluster] Channel {} disconnected.", channel.getClusterName());
    }

    @Override
    public void channelClosed(Channel channel) {
        FineLoggerFactory.getLogger().info("[Cluster] Channel {} closed.", channel.getClusterName());
    }
}
