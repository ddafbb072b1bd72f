package com.fr.cluster.engine.base;

import com.fr.event.BaseEvent;
import com.fr.event.Event;
import com.fr.event.Null;
import com.fr.stable.collections.combination.Pair;
import org.jgroups.View;

/**
 * Commands the cluster engine gives itself through the event dispatcher, each with the type of
 * its parameter.
 */
public class ClusterCommand {

    /**
     * A channel accepted a new view; the cluster view takes it.
     */
    public static final Event<View> REFRESH = new BaseEvent<View>();

    /**
     * This node is the first of the cluster (its first view holds it alone).
     */
    public static final Event<View> FIRST_JOIN = new BaseEvent<View>();

    /**
     * Node id and its new name.
     */
    public static final Event<Pair<String, String>> UPDATE_NODE_NAME = new BaseEvent<Pair<String, String>>();

    /**
     * Node id and its new IP.
     */
    public static final Event<Pair<String, String>> UPDATE_NODE_IP = new BaseEvent<Pair<String, String>>();

    /**
     * Node id and its new HTTP port.
     */
    public static final Event<Pair<String, Integer>> UPDATE_NODE_PORT = new BaseEvent<Pair<String, Integer>>();

    /**
     * This node joins the cluster (the node controller's approach).
     */
    public static final Event<Null> APPROACH = new BaseEvent<Null>();

    /**
     * This node leaves the cluster.
     */
    public static final Event<Null> LEAVE = new BaseEvent<Null>();

    /**
     * The cluster settings are checked again against the stored ones.
     */
    public static final Event<Null> SYNC_CONFIG = new BaseEvent<Null>();

    private ClusterCommand() {
    }
}
