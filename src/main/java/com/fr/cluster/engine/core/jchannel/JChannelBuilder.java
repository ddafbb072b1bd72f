package com.fr.cluster.engine.core.jchannel;

import org.jgroups.JChannel;
import org.jgroups.conf.ClassConfigurator;
import org.jgroups.stack.AddressGenerator;
import org.jgroups.stack.Protocol;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Builds a channel from a protocol stack (an XML stream or protocols) with an address generator.
 * The node's address type is registered with the channel's class table first, since no address
 * of an unregistered type can be sent.
 */
public class JChannelBuilder {

    /**
     * The id of {@link MachineMarker} in the class table (ids below 1024 belong to the library).
     */
    private static final short MACHINE_MARKER_ID = 1900;

    static {
        if (ClassConfigurator.getMagicNumber(MachineMarker.class) < 0) {
            ClassConfigurator.add(MACHINE_MARKER_ID, MachineMarker.class);
        }
    }

    private final InputStream xml;

    private final Protocol[] protocols;

    private AddressGenerator addressGenerator;

    private JChannelBuilder(InputStream xml, Protocol[] protocols) {
        this.xml = xml;
        this.protocols = protocols;
    }

    public static JChannelBuilder create(InputStream xml) {
        return new JChannelBuilder(xml, null);
    }

    public static JChannelBuilder create(Protocol[] protocols) {
        return new JChannelBuilder(null, protocols);
    }

    public JChannelBuilder addressGenerator(AddressGenerator generator) {
        this.addressGenerator = generator;
        return this;
    }

    public JChannel build() {
        JChannel channel;
        try {
            channel = xml != null ? new JChannel(xml) : new JChannel(Arrays.asList(protocols));
        } catch (Exception e) {
            throw new IllegalStateException("[Cluster] Channel not built: " + e.getMessage(), e);
        }
        if (addressGenerator != null) {
            channel.setAddressGenerator(addressGenerator);
        }
        return channel;
    }
}
