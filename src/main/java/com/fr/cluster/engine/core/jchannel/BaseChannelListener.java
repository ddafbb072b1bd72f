/*
 * Logs each connect, disconnect and close of a JGroups channel with its cluster name.
 * JChannelFactory subclasses it so that connecting also registers the channel.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.log.FineLoggerFactory;
import org.jgroups.Channel;
import org.jgroups.ChannelListener;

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
