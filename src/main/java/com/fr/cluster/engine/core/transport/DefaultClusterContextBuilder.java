/*
 * Collects optional JGroups listeners, a request handler and cluster components through chained
 * setters, then in build fills any missing parts with defaults and assembles a cluster context
 * around one channel. Build applies the discard flag to the channel, defaults the receiver
 * repository and dispatcher, and wraps them in a request handler adaptor when no handler was
 * given. It then creates a JGroups MessageDispatcher, registering the listeners only when refresh
 * events are enabled, and hands it with the channel to the message sender that the returned
 * context holds. Setters must run before build, which writes its defaults back into the builder's
 * fields.
 */
package com.fr.cluster.engine.core.transport;

import com.fr.cluster.engine.base.AddressConverter;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.core.MembershipListenerAdapter;
import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.core.transport.context.ClusterContextBuilder;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;
import com.fr.cluster.engine.core.transport.context.components.ClusterMessageDispatcher;
import com.fr.cluster.engine.core.transport.context.impl.DefaultMessageDispatcher;
import com.fr.cluster.engine.core.transport.context.impl.FineClusterContext;
import com.fr.cluster.engine.core.transport.context.impl.FineClusterMessageSender;
import com.fr.cluster.engine.core.transport.context.impl.FineClusterReceiverRepo;
import com.fr.cluster.engine.core.transport.context.impl.adaptor.RequestHandlerAdaptor;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.MembershipListener;
import org.jgroups.MessageListener;
import org.jgroups.View;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.RequestHandler;

public class DefaultClusterContextBuilder implements ClusterContextBuilder {

    /**
     * The one channel that the dispatcher and sender built here are bound to; build may change its
     * discard-own-messages setting.
     */
    private final JChannel CHANNEL;

    private MembershipListener membershipListener;

    private MessageListener messageListener;

    private RequestHandler requestHandler;

    private ClusterMessageReceiverRepo receiverRepo;

    private ClusterMessageDispatcher<?> clusterMessageDispatcher;

    private AddressConverter addressConverter;

    /**
     * Private so that instances are only made through create.
     */
    private DefaultClusterContextBuilder(JChannel channel) {
        this.CHANNEL = channel;
    }

    /**
     * 新建一个上下文构建器
     *
     * @param channel
     * @return
     */
    public static DefaultClusterContextBuilder create(JChannel channel) {
        return new DefaultClusterContextBuilder(channel);
    }

    @Override
    public DefaultClusterContextBuilder membershipListener(MembershipListener listener) {
        this.membershipListener = listener;
        return this;
    }

    @Override
    public DefaultClusterContextBuilder messageListener(MessageListener listener) {
        this.messageListener = listener;
        return this;
    }

    /**
     * 设置请求处理器
     *
     * @param requestHandler
     * @return
     */
    public DefaultClusterContextBuilder requestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
        return this;
    }

    /**
     * 是否丢弃自己产生的消息
     *
     * @param discard
     * @return
     */
    @Override
    public DefaultClusterContextBuilder discardOwnMessage(boolean discard) {
        discardOwnMessage = discard;
        return this;
    }

    /**
     * Defaults to false; build touches the channel only when this is true.
     */
    private boolean discardOwnMessage;

    /**
     * 是否强制同步所有节点，传递给集群上下文
     */
    private boolean forceSyncAll = false;

    @Override
    public DefaultClusterContextBuilder forceSyncAll(boolean sync) {
        this.forceSyncAll = sync;
        return this;
    }

    @Override
    public DefaultClusterContextBuilder messageDispatcher(ClusterMessageDispatcher<?> dispatcher) {
        this.clusterMessageDispatcher = dispatcher;
        return this;
    }

    /**
     * 设置消息接收仓库
     *
     * @param repository
     * @return
     */
    public DefaultClusterContextBuilder receiverRepo(ClusterMessageReceiverRepo repository) {
        this.receiverRepo = repository;
        return this;
    }

    /**
     * 是否触发一个重刷事件, 如果需要额外监听成员改变事件，请使用 membershipListener 属性
     * 如果不触发重刷事件，则视为是一个无成员关系的集群网络，仅仅做消息传递用
     *
     * @param trigger
     * @return
     */
    public DefaultClusterContextBuilder triggerRefreshEvent(boolean trigger) {
        this.triggerRefreshEvent = trigger;
        return this;
    }

    /**
     * Defaults to false; while false, the membership and message listeners set on this builder are
     * never handed to the MessageDispatcher.
     */
    private boolean triggerRefreshEvent = false;


    /**
     * 地址转换器，用以将物理节点地址转换成逻辑地址
     *
     * @param converter
     * @return
     */
    public DefaultClusterContextBuilder addressConverter(AddressConverter converter) {
        this.addressConverter = converter;
        return this;
    }

    @Override
    public ClusterContext build() {

        //是否丢弃自己产生的消息
        if (discardOwnMessage) {
            // Only called when true, so a builder left at false never clears a discard setting the
            // channel already has.
            CHANNEL.setDiscardOwnMessages(discardOwnMessage);
        }

        //设置消息接收仓库
        if (receiverRepo == null) {
            // Defaults are stored back into the fields, so a second build reuses the repository
            // and request handler made by the first.
            receiverRepo = new FineClusterReceiverRepo();
        }

        //设置消息分发器
        if (clusterMessageDispatcher == null) {
            clusterMessageDispatcher = DefaultMessageDispatcher.getInstance();
        }

        //设置消息处理器，处理集群间产生的消息请求
        if (requestHandler == null) {
            // The adaptor gets the same dispatcher and repository that the sender and context are
            // built on, so incoming requests go through the components the caller sends with.
            RequestHandlerAdaptor adaptor = new RequestHandlerAdaptor(clusterMessageDispatcher, receiverRepo);
            if (addressConverter != null) {
                adaptor.setAddressConverter(addressConverter);
            }
            // Only reached without a custom handler; a handler given by the caller is used as is
            // and never receives the address converter.
            requestHandler = adaptor;
        }

        MessageDispatcher messageDispatcher;

        //是否触发一个刷新事件用以初始化设置和更新成员变化
        if (triggerRefreshEvent) {
            // A listener supplied by the caller replaces this default, so the refresh event then
            // fires only if that listener fires it itself.
            if (membershipListener == null) {
                membershipListener = new MembershipListenerAdapter() {

                    @Override
                    public void viewAccepted(View view) {
                        // Every accepted view, including the first one on joining, fires a
                        // refresh.
                        viewEvent(view);
                    }

                    @Override
                    public void suspect(Address address) {
                        FineLoggerFactory.getLogger().info("[Cluster] JGroups suspect member {}.", address);
                    }
                };
            }
            //视图变化时触发重刷事件
            messageDispatcher = new MessageDispatcher(CHANNEL, messageListener, membershipListener, requestHandler);
        } else {
            // Without refresh events only the request handler is registered, so the cluster is
            // used purely for message passing.
            messageDispatcher = new MessageDispatcher(CHANNEL, requestHandler);
        }

        // The sender starts with a SystemAddressConverter and only switches to the builder's
        // converter below if one was set.
        FineClusterMessageSender sender = new FineClusterMessageSender(CHANNEL, messageDispatcher, clusterMessageDispatcher);
        if (addressConverter != null) {
            sender.setAddressConverter(addressConverter);
        }

        return new FineClusterContext(sender, receiverRepo, forceSyncAll);
    }

    /**
     * 视图接收事件触发一个重刷命令
     *
     * @param view
     */
    private void viewEvent(View view) {
        // Fires REFRESH with the new view as its payload, then logs the view.
        EventDispatcher.fire(ClusterCommand.REFRESH, view);
        FineLoggerFactory.getLogger().info("[Cluster] View accepted {}.", view);
    }
}
