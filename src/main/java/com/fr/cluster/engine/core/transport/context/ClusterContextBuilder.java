package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.engine.core.transport.context.components.ClusterMessageDispatcher;
import org.jgroups.MembershipListener;
import org.jgroups.MessageListener;

/**
 * Builds the messaging of a channel.
 */
public interface ClusterContextBuilder {

    ClusterContextBuilder membershipListener(MembershipListener listener);

    ClusterContextBuilder messageListener(MessageListener listener);

    ClusterContextBuilder discardOwnMessage(boolean discard);

    ClusterContextBuilder forceSyncAll(boolean sync);

    ClusterContextBuilder messageDispatcher(ClusterMessageDispatcher<?> dispatcher);

    ClusterContext build();
}
