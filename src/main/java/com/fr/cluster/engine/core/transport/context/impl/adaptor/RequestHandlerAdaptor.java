package com.fr.cluster.engine.core.transport.context.impl.adaptor;

import com.fr.cluster.engine.base.AddressConverter;
import com.fr.cluster.engine.base.SystemAddressConverter;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiverRepo;
import com.fr.cluster.engine.core.transport.context.components.ClusterMessageDispatcher;
import org.jgroups.Message;
import org.jgroups.blocks.RequestHandler;

/**
 * Hands the requests a channel receives to the dispatcher, with the sending node.
 */
public class RequestHandlerAdaptor implements RequestHandler {

    private final ClusterMessageDispatcher<?> dispatcher;

    private final ClusterMessageReceiverRepo repo;

    private AddressConverter addressConverter = new SystemAddressConverter();

    public RequestHandlerAdaptor(ClusterMessageDispatcher<?> dispatcher, ClusterMessageReceiverRepo repo) {
        this.dispatcher = dispatcher;
        this.repo = repo;
    }

    public void setAddressConverter(AddressConverter addressConverter) {
        this.addressConverter = addressConverter;
    }

    @Override
    public Object handle(Message msg) throws Exception {
        return dispatcher.dispatch(msg.getObject(), addressConverter.transform(msg.getSrc()), repo);
    }
}
