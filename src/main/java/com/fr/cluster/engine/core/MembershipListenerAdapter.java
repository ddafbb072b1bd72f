package com.fr.cluster.engine.core;

import org.jgroups.Address;
import org.jgroups.MembershipListener;
import org.jgroups.View;

/**
 * A membership listener that does nothing; subclasses override the callbacks they need.
 */
public class MembershipListenerAdapter implements MembershipListener {

    @Override
    public void viewAccepted(View view) {
    }

    @Override
    public void suspect(Address address) {
    }

    @Override
    public void block() {
    }

    @Override
    public void unblock() {
    }
}
