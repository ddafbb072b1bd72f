package com.fr.cluster.engine.activator.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.core.ClusterCore;
import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.core.transport.context.ClusterMessage;
import com.fr.cluster.engine.core.transport.context.ClusterMessageReceiver;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.beat.FineNodeItems;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.cluster.engine.member.health.ClusterMemberHealthDetector;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.cluster.lock.ClusterLock;
import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.health.rpc.ClusterHealth;
import com.fr.invoke.Reflect;
import com.fr.io.BaseResourceActivator;
import com.fr.io.ResourceRepositoryActivator;
import com.fr.log.activator.DefaultLogActivator;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.ModuleRole;
import com.fr.serialization.SerializationActivator;
import com.fr.stable.db.tenant.TenantDBAdapter;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.store.StateHubManager;
import com.fr.store.fun.impl.StandaloneStateServiceComponent;
import com.fr.tenant.context.TenantActivator;
import com.fr.workspace.WorkContext;
import com.fr.workspace.local.LocalWorkspaceFactory;
import org.h2.tools.Server;
import org.jgroups.blocks.RequestOptions;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Three nodes, one JVM each, forked by the test: TCP on 127.0.0.1, TCPPING, one shared FineDB on
 * an H2 server. Nodes a and b carry the same lib jars, node c another version of one of them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClusterMemberActivatorTest {

    private static final String REPLY = "@@ ";

    private static final TemporaryFolder TEMP = new TemporaryFolder();

    private static Server h2;

    private static Node a;
    private static Node b;
    private static Node c;

    @BeforeClass
    public static void startNodes() throws Exception {
        TEMP.create();
        h2 = Server.createTcpServer("-tcpPort", String.valueOf(freePort()), "-ifNotExists").start();
        String db = "jdbc:h2:tcp://127.0.0.1:" + h2.getPort() + "/mem:cluster;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
        int member = freePort();
        int core = freePort();
        a = Node.start("a", db, member, core, "one");
        b = Node.start("b", db, member, core, "one");
        c = Node.start("c", db, member, core, "two");
    }

    @AfterClass
    public static void stopNodes() throws Exception {
        for (Node node : new Node[]{a, b, c}) {
            if (node != null) {
                node.kill();
            }
        }
        if (h2 != null) {
            h2.stop();
        }
        TEMP.delete();
    }

    @Test
    public void a_threeNodesFormOneViewOfMembers() throws Exception {
        String all = sorted(a.id, b.id, c.id);
        for (Node node : new Node[]{a, b, c}) {
            assertEquals(all, node.awaitReply("members", all, 30));
        }
    }

    @Test
    public void b_broadcastAndHealthRpc() throws Exception {
        assertEquals("3", a.ask("cast"));
        assertEquals("ok " + b.id, a.ask("health " + b.id));
        assertEquals("ok " + c.id, b.ask("health " + c.id));
    }

    @Test
    public void c_lockKeepsOtherNodeOut() throws Exception {
        assertEquals("true", a.ask("lock"));
        assertEquals("false", b.ask("trylock"));
        assertEquals("true", a.ask("unlock"));
        assertEquals("true", b.ask("trylock"));
    }

    @Test
    public void d_beatOfNodeOutsideViewIsDeath() throws Exception {
        assertEquals("DEATH", a.ask("ghost"));
    }

    @Test
    public void e_differentJarReported() throws Exception {
        String line = a.awaitOutput("JAR of node " + c.id + " inconsistent", 30);
        assertTrue(line, line.contains("lib-x.jar"));
        assertTrue(a.output(), !a.output().contains("JAR of node " + b.id + " inconsistent"));
    }

    @Test
    public void f_stoppedNodeSuspectedThenUnsuspected() throws Exception {
        c.signal("STOP");
        try {
            assertEquals(ClusterNodeState.Suspend.name(), a.awaitReply("state " + c.id, ClusterNodeState.Suspend.name(), 60));
        } finally {
            c.signal("CONT");
        }
        assertEquals(ClusterNodeState.Member.name(), a.awaitReply("state " + c.id, ClusterNodeState.Member.name(), 40));
    }

    @Test
    public void g_stoppedNodeLeavesView() throws Exception {
        b.ask("stop");
        a.awaitOutput(REPLY + "left " + b.id, 30);
        assertEquals(sorted(a.id, c.id), c.awaitReply("members", sorted(a.id, c.id), 30));
    }

    private static String sorted(String... ids) {
        List<String> list = new ArrayList<String>(Arrays.asList(ids));
        java.util.Collections.sort(list);
        return list.toString();
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /**
     * A forked node: commands go to its standard input, and its lines come back.
     */
    private static final class Node {

        private final Process process;
        private final PrintWriter in;
        private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        private final List<String> lines = new CopyOnWriteArrayList<String>();
        private String id;
        private String pid;

        private Node(Process process) {
            this.process = process;
            this.in = new PrintWriter(process.getOutputStream(), true);
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        lines.add(line);
                        if (line.startsWith(REPLY)) {
                            replies.add(line.substring(REPLY.length()));
                        }
                    }
                } catch (Exception ignore) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        static Node start(String name, String db, int member, int core, String jar) throws Exception {
            File home = TEMP.newFolder(name);
            new File(home, "lib").mkdirs();
            Files.write(new File(home, "lib/lib-x.jar").toPath(), jar.getBytes(StandardCharsets.UTF_8));
            List<String> command = new ArrayList<String>();
            command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                if (arg.startsWith("--add-")) {
                    command.add(arg);
                }
            }
            command.addAll(Arrays.asList("-Xmx256m", "-Djava.net.preferIPv4Stack=true", "-Dfinedb.connection.url=" + db, "-cp", System.getProperty("java.class.path"),
                    ClusterMemberActivatorTest.class.getName(), home.getPath(), String.valueOf(member), String.valueOf(core)));
            Node node = new Node(new ProcessBuilder(command).redirectErrorStream(true).start());
            String ready = node.replies.poll(90, TimeUnit.SECONDS);
            if (ready == null || !ready.startsWith("ready ")) {
                node.kill();
                fail("node " + name + " did not start: " + ready + "\n" + node.output());
            }
            String[] parts = ready.split(" ");
            node.id = parts[1];
            node.pid = parts[2];
            return node;
        }

        String ask(String command) throws Exception {
            replies.clear();
            in.println(command);
            String reply = replies.poll(60, TimeUnit.SECONDS);
            if (reply == null) {
                fail("no reply to " + command + "\n" + output());
            }
            return reply;
        }

        String awaitReply(String command, String expected, int seconds) throws Exception {
            long end = System.currentTimeMillis() + seconds * 1000L;
            String reply = ask(command);
            while (!expected.equals(reply) && System.currentTimeMillis() < end) {
                Thread.sleep(500);
                reply = ask(command);
            }
            return reply;
        }

        String awaitOutput(String part, int seconds) throws Exception {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                for (String line : lines) {
                    if (line.contains(part)) {
                        return line;
                    }
                }
                Thread.sleep(200);
            }
            fail("no line with " + part + "\n" + output());
            return null;
        }

        String output() {
            StringBuilder all = new StringBuilder();
            for (String line : lines) {
                all.append(line).append('\n');
            }
            return all.toString();
        }

        void signal(String signal) throws Exception {
            new ProcessBuilder("kill", "-" + signal, pid).start().waitFor();
        }

        void kill() throws Exception {
            process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    /**
     * The node: the program's activators up to the cluster member activator, with the cluster
     * switched on before it; then commands from standard input, replies on standard output.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        File home = new File(args[0]);
        final int memberPort = Integer.parseInt(args[1]);
        final int corePort = Integer.parseInt(args[2]);
        WorkContext.switchTo(LocalWorkspaceFactory.getInstance().build(home));
        StableXMLUtils.load();
        ClusterMemberActivator activator = new ClusterMemberActivator();
        List<Module> modules = new ArrayList<Module>();
        modules.add(new Module(new DefaultLogActivator()));
        modules.add(new Module(new SerializationActivator()));
        modules.add(new Module(new BaseResourceActivator()));
        modules.add(new Module(new BaseDBActivator(), ModuleRole.Config));
        modules.add(new Module(new ConfigurationActivator()));
        modules.add(new Module(new ResourceRepositoryActivator()));
        modules.add(new Module(new TenantDBAdapter()));
        modules.add(new Module(new TenantActivator()));
        modules.add(new Module(new Activator() {
            @Override
            public void start() {
                // the state service (its activator waits for the Redis backends) on this node alone
                StandaloneStateServiceComponent state = new StandaloneStateServiceComponent();
                StateHubManager.setStorage(state.getStore());
                StateHubManager.setLock(state.getLock());
                // a beat of this node at 127.0.0.1, as a state service shared by the nodes would
                // hold from an earlier run: the channels look for their peers from there
                try {
                    FineClusterNode self = FineClusterNode.build(MachineMarker.currentID(), "seed", 0, ClusterNodeState.NotStarted);
                    self.setIP("127.0.0.1");
                    StateHubManager.applyForService("node_beat_para_table").put(self.getID(), new FineNodeItems(self));
                    NodeBeatHelper.userBeat(self);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                FineClusterConfig config = FineClusterConfig.getInstance();
                config.setCluster(true);
                config.setNCSelectionStrategy(ClusterNCSelectionStrategy.LOOPBACK);
                Map<String, Integer> ports = new HashMap<String, Integer>();
                ports.put("member", memberPort);
                ports.put("core", corePort);
                config.setStartPorts(ports);
            }

            @Override
            public void stop() {
            }
        }));
        modules.add(new Module(activator));
        Module module = new Module("node", modules);
        module.start();
        final String id = ClusterBridge.getView().getCurrentId();
        FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.STATE_SERVICE_MODULE, FineHealthDetails.Level.HEALTH, "ok " + id);
        EventDispatcher.listen(ClusterViewEvent.NODE_LEFT, new Listener<ClusterNode>() {
            @Override
            public void on(Event event, ClusterNode node) {
                out.println(REPLY + "left " + (node == null ? null : node.getID()));
            }
        });
        ClusterContext context = ((ClusterCore) Reflect.on(activator).field("core").get()).getClusterContext();
        final ClusterMessageReceiver echo = new ClusterMessageReceiver() {
            @Override
            public String getName() {
                return "echo";
            }

            @Override
            public ClusterMessage receive(ClusterNode from, ClusterMessage message) {
                return ClusterMessage.create(id);
            }
        };
        context.getReceiverRepo().register(echo);
        ClusterLock lock = ClusterBridge.getLockFactory().get("test", "lock");
        out.println(REPLY + "ready " + id + " " + ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String command = commands.readLine(); command != null; command = commands.readLine()) {
            String reply;
            try {
                if ("members".equals(command)) {
                    List<String> ids = new ArrayList<String>(ClusterBridge.getView().listMemberNodesIds());
                    java.util.Collections.sort(ids);
                    reply = ids.toString();
                } else if ("cast".equals(command)) {
                    reply = String.valueOf(context.getSender().cast(echo, ClusterMessage.create("ping"), RequestOptions.SYNC().setTimeout(10000)).size());
                } else if (command.startsWith("health ")) {
                    FineHealthDetails[] details = ClusterHealth.INSTANCE.getProxy(command.substring(7)).getNodeHealth();
                    reply = details.length == 0 ? "none" : details[0].getDetails();
                } else if ("lock".equals(command)) {
                    lock.lock();
                    reply = "true";
                } else if ("unlock".equals(command)) {
                    lock.unlock();
                    reply = "true";
                } else if ("trylock".equals(command)) {
                    boolean locked = lock.tryLock();
                    if (locked) {
                        lock.unlock();
                    }
                    reply = String.valueOf(locked);
                } else if ("ghost".equals(command)) {
                    FineClusterNode ghost = FineClusterNode.build("ghost", "ghost", 0, ClusterNodeState.Member);
                    NodeBeatHelper.keepNodeToStatusService(ghost);
                    NodeBeatHelper.userBeat(ghost);
                    Thread.sleep(1000);
                    try {
                        new ClusterMemberHealthDetector().activeHealthDetect();
                    } catch (RuntimeException expected) {
                    }
                    reply = "none";
                    for (FineHealthDetails details : FineModuleHealthFactory.getRecorder().getHealthDetails()) {
                        if (details.moduleType() == FineHealthDetails.Type.CLUSTER_MEMBER_MODULE) {
                            reply = details.getLevel().name();
                        }
                    }
                } else if (command.startsWith("state ")) {
                    ClusterNode node = ClusterBridge.getView().getNodeById(command.substring(6));
                    reply = node == null ? "none" : node.getState().name();
                } else if ("stop".equals(command)) {
                    module.stop();
                    out.println(REPLY + "stopped");
                    System.exit(0);
                    return;
                } else {
                    reply = "unknown";
                }
            } catch (Throwable e) {
                reply = "error " + e;
                e.printStackTrace(out);
            }
            out.println(REPLY + reply);
        }
        // the test is gone: so is the node
        System.exit(0);
    }
}
