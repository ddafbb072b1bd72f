/*
 * Builds JGroups channels from XML protocol templates filled with cluster settings, keeps track of
 * the channels that have connected, and offers JMX registration, shutdown and view synchronisation
 * over them. For a stack type, the transport chosen in the cluster config selects a UDP, TCP or
 * TCP NIO template. The template's placeholders receive the bind address and the authentication
 * value, plus either the multicast address or the start port and initial hosts. Every channel gets
 * MachineMarker addresses and a listener that records it in CHANNEL_MAP on connect, keyed by its
 * stack name or else its cluster name. getChannel, shutdown and waitUntilAllChannelsHaveSameView
 * then work only on those connected channels.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.cluster.engine.member.persistence.ClusterDBPersistence;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.security.encryption.storage.StorageEncryptors;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.JChannel;
import org.jgroups.TimeoutException;
import org.jgroups.jmx.JmxConfigurator;
import org.jgroups.stack.AddressGenerator;
import org.jgroups.stack.Protocol;
import org.jgroups.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * JChannel构造工厂类
 */
public abstract class JChannelFactory {

    /**
     * JGroups jmx 域
     */
    private static final String MBEAN_DOMAIN = "JGroups";

    /**
     * {@code MCAST_ADDR}
     */
    private static final String M_CAST_ADDRESS = "MCAST_ADDR";

    /**
     * 绑定本机ip BIND_ADDR
     */
    private static final String BIND_ADDR = "BIND_ADDR";

    /**
     * 节点对等链表
     */
    private static final String INITIAL_HOSTS = "INITIAL_HOSTS";

    /**
     * TCP端口绑定
     */
    private static final String START_PORT = "START_PORT";

    /**
     * 集群通信认证
     */
    private static final String AUTH_VALUE = "AUTH_VALUE";

    /**
     * 网卡标识符
     */
    private static final char NETWORK_INTERFACE_SIGN = '%';

    /**
     * Base classpath folders of the transport templates. They are not final because the static
     * block below may append the encrypt suffix once, at class load.
     */
    private static String udp_path = "/com/fr/cluster/engine/core/jchannel/protocol/udp";
    private static String tcp_path = "/com/fr/cluster/engine/core/jchannel/protocol/tcp";
    private static String tcp_nio_path = "/com/fr/cluster/engine/core/jchannel/protocol/tcp_nio";

    /**
     * 加密协议配置路径后缀
     */
    private static final String ENCRYPT_PATH_SUFFIX = "_encrypt";

    /**
     * Keyed by stack name (cluster name for a channel built from a stream or protocols) and filled
     * only when a channel connects, so built but never connected
     * channels are absent.
     */
    private static final Map<String, JChannel> CHANNEL_MAP = new ConcurrentHashMap<String, JChannel>();

    /**
     * The stack name of each channel built for a stack type, under which getChannel finds it.
     */
    private static final Map<Channel, String> STACK_NAMES = Collections.synchronizedMap(new WeakHashMap<Channel, String>());


    static {
        // The encryption setting is read only once, when the class loads, so changing it later
        // does not switch the templates already chosen.
        if (JChannelFactory.isEncrypt()) {
            JChannelFactory.chooseEncrypt();
        }
    }

    private JChannelFactory() {
    }

    private static void chooseEncrypt(){
        udp_path += ENCRYPT_PATH_SUFFIX;
        tcp_path += ENCRYPT_PATH_SUFFIX;
        tcp_nio_path += ENCRYPT_PATH_SUFFIX;
    }

    private static boolean isEncrypt(){
        return FineClusterConfig.getInstance().isEncrypt();
    }

    /**
     * 构建指定的JChannel
     *
     * @param stackType 协议类型{@link ProtocolStackType}
     * @return JChannel
     */
    public static JChannel build(ProtocolStackType stackType) {
        // The channel is recorded under its stack type's name before it is returned, so the
        // connect listener stores it in CHANNEL_MAP under that name. Any failure is logged and
        // rethrown unchecked.
        try {
            JChannel channel = build(getChannelConfig(stackType));
            STACK_NAMES.put(channel, stackType.getName());
            return channel;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 构建指定的JChannel
     *
     * @param xml 协议配置xml流数据
     * @return JChannel
     */
    public static JChannel build(InputStream xml) {
        // Each local address the channel generates is a MachineMarker, so it carries this node's
        // machine code and prints as that code.
        JChannelBuilder builder = JChannelBuilder.create(xml).addressGenerator(new AddressGenerator() {
            @Override
            public Address generateAddress() {
                return new MachineMarker();
            }
        });
        return JChannelFactory.build(builder);
    }

    /**
     * 构建指定的JChannel
     *
     * @param stacks 协议数组
     * @return JChannel
     */
    public static JChannel build(Protocol[] stacks) {
        JChannelBuilder builder;
        try {
            builder = JChannelBuilder.create(stacks).addressGenerator(new AddressGenerator() {
                @Override
                public Address generateAddress() {
                    return new MachineMarker();
                }
            });
            return JChannelFactory.build(builder);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 构建指定的JChannel
     *
     * @param builder JChannel构建器
     * @return JChannel
     */
    private static JChannel build(JChannelBuilder builder) {
        JChannel build = builder.build();
        // The map entry is made in channelConnected rather than here. A channel built through the
        // stream or protocol overloads has no STACK_NAMES entry, so its cluster name becomes the
        // key.
        build.addChannelListener(new BaseChannelListener() {
            @Override
            public void channelConnected(Channel channel) {
                String stackName = STACK_NAMES.get(channel);
                JChannelFactory.CHANNEL_MAP.put(stackName != null ? stackName : channel.getClusterName(), (JChannel) channel);
            }
        });
        return build;
    }

    /**
     * 将JChannel暴露出JMX
     *
     * @param channel JChannel
     */
    public static void registerChannelMBean(JChannel channel) {
        try {
            // Registers the channel and, through the final true argument, its protocols under the
            // JGroups domain, named by the cluster name; failures are only logged.
            JmxConfigurator.registerChannel(channel, Util.getMBeanServer(),
                    JChannelFactory.MBEAN_DOMAIN, channel.getClusterName(), true);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 清除对JMX的暴露的JChannel
     *
     * @param channel JChannel
     */
    public static void unregisterChannelMBean(JChannel channel) {
        try {
            JmxConfigurator.unregisterChannel(channel, Util.getMBeanServer(),
                    JChannelFactory.MBEAN_DOMAIN, channel.getClusterName());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Closes every channel that has connected, then empties the map; channels that were built but
     * never connected are not reached here.
     */
    public static void shutdown() {
        for (JChannel channel : JChannelFactory.CHANNEL_MAP.values()) {
            JChannelFactory.destroyChannel(channel);
        }
        JChannelFactory.CHANNEL_MAP.clear();
    }

    /**
     * A null channel is ignored.
     */
    public static void destroyChannel(JChannel channel) {
        if (channel != null) {
            channel.close();
        }
    }

    /**
     * 获取不同传输层协议下同一个协议栈的配置文件
     *
     * @param stackType 协议栈类型
     * @return xml文件流
     */
    private static InputStream getChannelConfig(ProtocolStackType stackType) throws IOException {
        // UDP and TCP_NIO have their own templates; any other configured protocol uses the plain
        // TCP template.
        switch (FineClusterConfig.getInstance().getProtocol()) {
            case UDP:
                return JChannelFactory.getUDPConfig(stackType);
            case TCP_NIO:
                return JChannelFactory.getTCPConfig(stackType, true);
            default:
                return JChannelFactory.getTCPConfig(stackType, false);
        }
    }

    /**
     * 获取tcp传输层协议下的协议栈的配置文件
     *
     * @param stackType 协议栈类型
     * @param nio       是否使用tcp_nio
     * @return xml文件流
     */
    private static InputStream getTCPConfig(ProtocolStackType stackType, boolean nio) throws UnsupportedEncodingException {
        Map<String, String> replacer = new HashMap<String, String>();
        // The bind port and the initial hosts both use the start port configured for this stack
        // type, so every neighbour is listed on the same port this node binds to.
        replacer.put(JChannelFactory.START_PORT, String.valueOf(FineClusterConfig.getInstance().getJChannelStartPort(stackType)));
        replacer.put(JChannelFactory.INITIAL_HOSTS, collectInitialHostsFromAliveNodes(FineClusterConfig.getInstance().getJChannelStartPort(stackType)));
        replacer.put(JChannelFactory.BIND_ADDR, getBindAddress());
        replacer.put(JChannelFactory.AUTH_VALUE, getAuthValue());
        String content = JChannelFactory.render(
                StableUtils.pathJoin(nio ? tcp_nio_path : tcp_path, stackType.getConfigPath()), replacer);

        return new ByteArrayInputStream(content.getBytes());
    }

    /**
     * Uses the persisted IP of the current node only when it is one of this machine's addresses.
     * With no current node, a blank IP or an IP not found locally, the text of the network card
     * selection strategy is used instead.
     */
    private static String getBindAddress() {
        String bindAdress = null;
        ClusterNode self = ClusterDBPersistence.getInstance().getCurrent();
        if (self == null) {
            bindAdress = FineClusterConfig.getInstance().getNCSelectionStrategy().toString();
        } else {
            String ip = self.getIP();
            if (StringUtils.isEmpty(ip)) {
                bindAdress = FineClusterConfig.getInstance().getNCSelectionStrategy().toString();
            } else {
                List<String> allIps = ClusterEngineUtils.getAllAddresses();
                if (!allIps.contains(ip)) {
                    bindAdress = FineClusterConfig.getInstance().getNCSelectionStrategy().toString();
                } else {
                    bindAdress = ip;
                }
            }

        }

        return bindAdress;
    }

    /**
     * Builds the initial host list from every persisted node with a non-blank IP, one entry per
     * distinct IP. With IPs hostA and hostB and port 7800 it gives hostA[7800],hostB[7800], in set
     * order.
     */
    private static String collectInitialHosts(int startPort) {
        ClusterNode[] nodes = ClusterDBPersistence.getInstance().getAll();
        Set<String> ips = new HashSet<String>();

        for (ClusterNode node : nodes) {
            String ip = node.getIP();
            //忽略ip为空
            if (StringUtils.isNotBlank(ip)) {
                ips.add(ip);
            }
        }

        String host = "[" + startPort + "]";
        Set<String> neighbour = new HashSet<String>();
        for (String ip : ips) {
            neighbour.add(ip + host);
        }

        String initialHosts = StringUtils.join(",", neighbour.toArray(new String[0]));

        return initialHosts;
    }

    /**
     * Same format as collectInitialHosts, but built from the nodes in the state service heartbeat
     * and logged before it is returned.
     */
    private static String collectInitialHostsFromAliveNodes(int startPort) {
        List<ClusterNode> nodes = NodeBeatHelper.getNodesFromStateServiceBeat();
        Set<String> ips = new HashSet<String>();

        for (ClusterNode node : nodes) {
            String ip = node.getIP();

            if (StringUtils.isNotEmpty(ip)) {
                ips.add(ip);
            }
        }

        String host = "[" + startPort + "]";
        Set<String> neighbour = new HashSet<String>();
        for (String ip : ips) {
            neighbour.add(ip + host);
        }

        String initialHosts = StringUtils.join(",", neighbour.toArray(new String[0]));

        FineLoggerFactory.getLogger().info("[Cluster] Initial hosts: {}.", initialHosts);
        return initialHosts;
    }


    /**
     * 获取udp传输层协议下的协议栈的配置文件
     *
     * @param stackType 协议栈类型
     * @return xml文件流
     */
    private static InputStream getUDPConfig(ProtocolStackType stackType) throws UnsupportedEncodingException {
        Map<String, String> replacer = new HashMap<String, String>();
        replacer.put(JChannelFactory.M_CAST_ADDRESS,
                FineClusterConfig.getInstance().getMCastAddress());
        replacer.put(JChannelFactory.BIND_ADDR, getBindAddress());
        replacer.put(JChannelFactory.AUTH_VALUE, getAuthValue());

        String content = JChannelFactory.render(
                StableUtils.pathJoin(udp_path, stackType.getConfigPath()), replacer);

        return new ByteArrayInputStream(content.getBytes());
    }

    private static String render(String templatePath, Map<String, String> replacer) throws UnsupportedEncodingException {
        // A blank template yields an empty string and a null replacer returns the template
        // unchanged; otherwise each ${KEY} placeholder is replaced by its value.
        InputStream inputStream = IOUtils.getResourceAsStream(templatePath, JChannelFactory.class);
        String content = IOUtils.inputStream2String(inputStream, "UTF-8");
        if (StringUtils.isBlank(content)) {
            return "";
        }
        if (replacer == null) {
            return content;
        }

        for (Map.Entry<String, String> entry : replacer.entrySet()) {
            // Values are quoted, so a "$" or "\" in a value is kept as it is.
            content = content.replaceAll("\\$\\{" + entry.getKey() + "\\}", Matcher.quoteReplacement(entry.getValue()));
        }
        return content;
    }

    /**
     * The configured value is stored encrypted, and the decrypted value is what goes into the
     * template. When none is configured, one is generated and saved first, so later builds reuse
     * it.
     */
    private static String getAuthValue() {
        String authValue = FineClusterConfig.getInstance().getAuthValue();
        if (StringUtils.isEmpty(authValue)) {
            authValue = generateAuthValue();
        }

        return StorageEncryptors.getInstance().decrypt(authValue);
    }

    /**
     * A random UUID is encrypted and saved into the cluster config, then returned in its encrypted
     * form.
     */
    private static String generateAuthValue() {
        String uuid = UUID.randomUUID().toString();
        String authValue = StorageEncryptors.getInstance().encrypt(uuid);
        FineClusterConfig.getInstance().setAuthValue(authValue);
        return authValue;
    }

    /**
     * Wait until all channels have the same view, or until timeout ms have elapsed.
     *
     * @param timeout  ms
     * @param interval ms
     * @throws TimeoutException 当指定的{@code timeout}时间已过去且所有通道都未进入相同的状态时抛出
     */
    public static void waitUntilAllChannelsHaveSameView(long timeout, long interval) throws TimeoutException {
        // The CORE channel is put at index 0 as the reference view; if no CORE channel is
        // registered, the other channels fill the array from slot 0.
        JChannel[] array = new JChannel[JChannelFactory.CHANNEL_MAP.size()];
        int index = JChannelFactory.CHANNEL_MAP.containsKey(ProtocolStackType.CORE.getName()) ? 1 : 0;
        for (Map.Entry<String, JChannel> entry : JChannelFactory.CHANNEL_MAP.entrySet()) {
            if (entry.getKey().equals(ProtocolStackType.CORE.getName())) {
                array[0] = entry.getValue();
            } else {
                array[index] = entry.getValue();
                index++;
            }

        }

        JChannelUtils.waitUntilChannelsHaveSameView(timeout, interval, array);
    }

    /**
     * 根据协议栈类型获取通道
     *
     * @param stackType 协议栈类型
     * @return JChannel
     */
    public static JChannel getChannel(ProtocolStackType stackType) {
        // Returns null while the channel for that stack has not connected.
        return JChannelFactory.CHANNEL_MAP.get(stackType.getName());
    }
}
