/*
 * Sends cluster messages through a JGroups MessageDispatcher, to one node or to many, either
 * blocking or with a callback. Every call wraps the receiver and payload into a Serializable via
 * the MessageWrapper, maps the target ClusterNode to a JGroups Address against the current channel
 * view, and sends the resulting Message. Multicast replies arrive as an RspList that wrapResMap
 * turns into a map keyed by ClusterNode, dropping replies from unknown addresses or without a
 * value. The address converter is a SystemAddressConverter until setAddressConverter replaces it,
 * and it is read on every send and reply.
 */
package com.fr.cluster.engine.core.transport.context.impl;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.AddressConverter;
import com.fr.cluster.engine.base.SystemAddressConverter;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.transport.context.ClusterMessageSender;
import com.fr.cluster.engine.core.transport.context.components.MessageWrapper;
import com.fr.log.FineLoggerFactory;
import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.Message;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.RequestOptions;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FineClusterMessageSender implements ClusterMessageSender {

    private final MessageDispatcher J_DISPATCHER;

    private final MessageWrapper WRAPPER;

    private final Channel J_CHANNEL;

    /**
     * Used in both directions: node to address when sending, address to node when reading replies.
     */
    private AddressConverter addressConverter;

    public FineClusterMessageSender(Channel channel, MessageDispatcher dispatcher,
                                    MessageWrapper<?> wrapper) {
        // Asserts only run with -ea; otherwise a null argument is accepted here and fails on first
        // use.
        assert channel != null;
        assert wrapper != null;
        assert dispatcher != null;
        this.J_DISPATCHER = dispatcher;
        this.WRAPPER = wrapper;
        this.J_CHANNEL = channel;
        init();
    }

    private void init() {
        addressConverter = new SystemAddressConverter();
    }

    @Override
    public ClusterMessage send(ClusterNode node, ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions opts) throws Exception {
        // The destination is resolved at send time against the members of the current view.
        Message message = wrapMsg(node, receiver, msg);
        // The reply is cast to ClusterMessage; a reply of any other type throws ClassCastException
        // here.
        return (ClusterMessage) J_DISPATCHER.sendMessage(message, opts);
    }

    @Override
    public Map<ClusterNode, ClusterMessage> cast(ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions options) throws Exception {
        // Reads the view directly, so this path skips the debug log written by getMembers.
        List<Address> members = J_CHANNEL.getView().getMembers();

        // A null node is passed, so the Message's own destination is whatever the converter
        // returns for null; the recipients come from the address list given to castMessage.
        Message message = wrapMsg(null, receiver, msg);

        RspList<ClusterMessage> respList = J_DISPATCHER.castMessage(members, message, options);

        return wrapResMap(respList);
    }

    @Override
    public Map<ClusterNode, ClusterMessage> cast(Collection<ClusterNode> dests, ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions options) throws Exception {

        Message message = wrapMsg(null, receiver, msg);

        // A null dests collection becomes an empty address list.
        RspList<ClusterMessage> respList = J_DISPATCHER.castMessage(transformAddressList(dests), message, options);

        return wrapResMap(respList);
    }

    @Override
    public void send(ClusterNode node, ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions opts, Callback callback) throws Exception {
        Message message = wrapMsg(node, receiver, msg);
        // Returns once the request is sent; the callback runs later when the future completes, and
        // any failure from the future or from the callback itself is logged and never reaches the
        // caller.
        J_DISPATCHER.sendMessageWithFuture(message, opts).setListener(f -> {
            try {
                callback.done(f.get());
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        });
    }

    @Override
    public void cast(ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions opts, CastCallback callback) throws Exception {
        Message message = wrapMsg(null, receiver, msg);
        // Recipients are the view's members at the moment of the call.
        J_DISPATCHER.<ClusterMessage>castMessageWithFuture(getMembers(), message, opts).setListener(f -> {
            try {
                callback.done(wrapResMap(f.get()));
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        });
    }

    @Override
    public void cast(Collection<ClusterNode> dests, ClusterMessageReceiver receiver, ClusterMessage msg, RequestOptions options, CastCallback callback) throws Exception {
        Message message = wrapMsg(null, receiver, msg);
        J_DISPATCHER.<ClusterMessage>castMessageWithFuture(transformAddressList(dests), message, options).setListener(f -> {
            try {
                callback.done(wrapResMap(f.get()));
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        });
    }

    /**
     * Example: replies from three addresses, one unknown to the converter and one with no value,
     * yield a map with one entry.
     */
    private Map<ClusterNode, ClusterMessage> wrapResMap(RspList<ClusterMessage> respList) {
        Map<ClusterNode, ClusterMessage> resultMap = new HashMap<ClusterNode, ClusterMessage>();

        for (Map.Entry<Address, Rsp<ClusterMessage>> entry : respList.entrySet()) {
            ClusterNode clusterNode = addressConverter.transform(entry.getKey());
            ClusterMessage response = entry.getValue().getValue();
            if (clusterNode == null) {
                FineLoggerFactory.getLogger().error("[Rpc] Invalid cluster node id: {}.", entry.getKey().toString());
                continue;
            }
            // A reply with no value is skipped, so the map can have fewer entries than there were
            // recipients.
            if (response == null) {
                FineLoggerFactory.getLogger().error("[Rpc] Failed to get a response from node: {} ", clusterNode.getID());
                continue;
            }
            // Not-ready replies are only logged and stay in the result, so callers must check for
            // them.
            if (ClusterMessage.nodeNotReady().equals(response)) {
                FineLoggerFactory.getLogger().info("[Rpc] Node: {} not ready.", clusterNode.getName());
            }
            // If two addresses convert to equal nodes, the later entry overwrites the earlier one.
            resultMap.put(clusterNode, response);
        }
        return resultMap;
    }


    private Message wrapMsg(ClusterNode node, ClusterMessageReceiver receiver, ClusterMessage msg) {
        // The view is read on every wrap, so membership changes between calls are picked up.
        List<Address> members = getMembers();
        Serializable clusterMsg = WRAPPER.wrapMessage(receiver, msg);
        Address address = addressConverter.transformAddress(node, members);
        return new Message(address, clusterMsg);
    }

    private List<Address> getMembers() {
        List<Address> members = J_CHANNEL.getView().getMembers();
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Rpc] Channel {} , members {}.", J_CHANNEL.getClusterName(), members);
        }
        return members;
    }

    /**
     * Replaces the default converter for both outgoing addressing and reply mapping.
     */
    public void setAddressConverter(AddressConverter addressConverter) {
        this.addressConverter = addressConverter;
    }

    /**
     * 将节点列表转换成地址列表
     *
     * @return
     */
    private List<Address> transformAddressList(Collection<ClusterNode> nodes) {
        // Members are fetched even when nodes is null.
        List<Address> members = getMembers();
        if (nodes != null) {
            List<Address> dests;
            dests = new ArrayList<Address>(nodes.size());
            for (ClusterNode clusterNode : nodes) {
                // Each node is resolved against one members snapshot; the list keeps the input
                // order and size, holding whatever the converter returns for each node.
                dests.add(addressConverter.transformAddress(clusterNode, members));
            }
            return dests;
        }
        return Collections.emptyList();
    }
}
