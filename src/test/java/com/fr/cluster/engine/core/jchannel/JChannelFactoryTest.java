package com.fr.cluster.engine.core.jchannel;

import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.core.ClusterBuilder;
import com.fr.cluster.engine.core.ClusterCore;
import com.fr.cluster.lock.ClusterLock;
import com.fr.invoke.Reflect;
import org.jgroups.JChannel;
import org.jgroups.protocols.SHARED_LOOPBACK;
import org.jgroups.protocols.SHARED_LOOPBACK_PING;
import org.jgroups.protocols.UNICAST3;
import org.jgroups.protocols.pbcast.GMS;
import org.jgroups.protocols.pbcast.NAKACK2;
import org.jgroups.protocols.pbcast.STABLE;
import org.jgroups.stack.Protocol;
import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;

public class JChannelFactoryTest {

    @After
    public void tearDown() {
        JChannelFactory.shutdown();
    }

    private static JChannel connected(String name) throws Exception {
        JChannel channel = JChannelFactory.build(new Protocol[]{new SHARED_LOOPBACK(), new SHARED_LOOPBACK_PING(),
                new NAKACK2(), new UNICAST3(), new STABLE(), new GMS()});
        channel.connect(name);
        return channel;
    }

    /**
     * Without a core channel, the member and cache channels are still compared.
     */
    @Test
    public void sameViewWithoutCoreChannel() throws Exception {
        connected(ProtocolStackType.MEMBER.getName());
        connected(ProtocolStackType.DB_CACHE.getName());
        JChannelFactory.waitUntilAllChannelsHaveSameView(2000, 100);
    }

    /**
     * A core channel that connects under a cluster name of its own is still the core channel,
     * whose locks the cluster core takes.
     */
    @Test
    public void coreChannelFoundUnderItsStackName() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Map<String, Integer> ports = new HashMap<String, Integer>();
        ports.put("core", port);
        FineClusterConfig.getInstance().setStartPorts(ports);
        FineClusterConfig.getInstance().setNCSelectionStrategy(ClusterNCSelectionStrategy.LOOPBACK);
        ClusterCore core = ClusterBuilder.create(JChannelFactory.build(ProtocolStackType.CORE)).clusterName("custom").build();
        ClusterLock lock = core.getLockFactory().get("test", "lock");
        assertTrue(lock.tryLock());
        lock.unlock();
    }

    /**
     * A value with regex replacement characters is put into the template as it is.
     */
    @Test
    public void templateTakesValuesAsTheyAre() throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        values.put("AUTH_VALUE", "a$1\\b");
        String xml = Reflect.on(JChannelFactory.class).call("render", "/com/fr/cluster/engine/core/jchannel/protocol/tcp/core.xml", values).get();
        assertTrue(xml, xml.contains("auth_value=\"a$1\\b\""));
    }
}
