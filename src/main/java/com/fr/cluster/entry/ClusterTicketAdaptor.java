package com.fr.cluster.entry;

import com.fr.cluster.core.ClusterNode;

/**
 * A {@link ClusterTicket} that does nothing at each step; subclasses override the steps they
 * need.
 */
public abstract class ClusterTicketAdaptor implements ClusterTicket {

    @Override
    public String name() {
        return getClass().getName();
    }

    @Override
    public void beforeJoin() {
    }

    @Override
    public void approach(ClusterToolKit toolKit) {
    }

    @Override
    public void afterJoin() {
    }

    @Override
    public void catchUpWith(ClusterNode node) {
    }

    @Override
    public void onLeft() {
    }
}
