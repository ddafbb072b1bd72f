package com.fr.io.sync;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.engine.activator.cluster.ClusterMemberActivator;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.beat.FineNodeItems;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.io.BaseResourceActivator;
import com.fr.io.ResourceRepositoryActivator;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.utils.ResourceIOUtils;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Two nodes of a cluster, one JVM each, with a workspace each and one FineDB: a file written on
 * one node appears in the workspace of the other.
 */
public class ClusterFileSyncTest {

    private static final String REPLY = "@@ ";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void fileWrittenOnOneNodeAppearsOnTheOther() throws Exception {
        Server h2 = Server.createTcpServer("-tcpPort", String.valueOf(freePort()), "-ifNotExists").start();
        String db = "jdbc:h2:tcp://127.0.0.1:" + h2.getPort() + "/mem:fsync;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
        String ports = freePort() + "," + freePort() + "," + freePort();
        Node a = null;
        Node b = null;
        try {
            a = Node.start(temp.newFolder("a"), db, ports);
            b = Node.start(temp.newFolder("b"), db, ports);
            assertEquals("2", a.awaitReply("syncing", "2", 60));
            assertEquals("2", b.awaitReply("syncing", "2", 60));
            assertEquals("written", a.ask("write reportlets/a.cpt hello"));
            assertEquals("hello", new String(Files.readAllBytes(new File(b.home, "reportlets/a.cpt").toPath()), StandardCharsets.UTF_8));
        } finally {
            for (Node node : new Node[]{a, b}) {
                if (node != null) {
                    node.process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
                }
            }
            h2.stop();
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A forked node: commands go to its standard input, and its replies come back.
     */
    private static final class Node {

        private final Process process;
        private final File home;
        private final PrintWriter in;
        private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        private final StringBuffer output = new StringBuffer();

        private Node(Process process, File home) {
            this.process = process;
            this.home = home;
            this.in = new PrintWriter(process.getOutputStream(), true);
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        output.append(line).append('\n');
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

        static Node start(File home, String db, String ports) throws Exception {
            List<String> command = new ArrayList<String>();
            command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                if (arg.startsWith("--add-")) {
                    command.add(arg);
                }
            }
            command.addAll(Arrays.asList("-Xmx256m", "-Djava.net.preferIPv4Stack=true", "-Dfinedb.connection.url=" + db,
                    "-cp", System.getProperty("java.class.path"), ClusterFileSyncTest.class.getName(), home.getPath(), ports));
            Node node = new Node(new ProcessBuilder(command).redirectErrorStream(true).start(), home);
            String ready = node.replies.poll(90, TimeUnit.SECONDS);
            if (!"ready".equals(ready)) {
                fail("node did not start: " + ready + "\n" + node.output);
            }
            return node;
        }

        String ask(String command) throws Exception {
            replies.clear();
            in.println(command);
            String reply = replies.poll(60, TimeUnit.SECONDS);
            if (reply == null) {
                fail("no reply to " + command + "\n" + output);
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
    }

    /**
     * The node: the program's activators up to the cluster member activator, with the cluster
     * switched on before it; then commands from standard input, replies on standard output.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        File home = new File(args[0]);
        final String[] ports = args[1].split(",");
        WorkContext.switchTo(LocalWorkspaceFactory.getInstance().build(home));
        new File(home, "reportlets").mkdirs();
        StableXMLUtils.load();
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
                StandaloneStateServiceComponent state = new StandaloneStateServiceComponent();
                StateHubManager.setStorage(state.getStore());
                StateHubManager.setLock(state.getLock());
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
                Map<String, Integer> startPorts = new HashMap<String, Integer>();
                startPorts.put("member", Integer.parseInt(ports[0]));
                startPorts.put("core", Integer.parseInt(ports[1]));
                startPorts.put("fsync", Integer.parseInt(ports[2]));
                config.setStartPorts(startPorts);
            }

            @Override
            public void stop() {
            }
        }));
        modules.add(new Module(new ClusterMemberActivator()));
        new Module("node", modules).start();
        out.println(REPLY + "ready");
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String command = commands.readLine(); command != null; command = commands.readLine()) {
            String reply;
            try {
                if ("syncing".equals(command)) {
                    boolean sync = "SYNC".equals(ResourceModuleContext.getCurrentRepo().getIdentity());
                    reply = sync ? String.valueOf(ClusterBridge.getView().listMemberNodesIds().size()) : "no sync";
                } else if (command.startsWith("write ")) {
                    String[] parts = command.split(" ");
                    ResourceIOUtils.write(parts[1], parts[2].getBytes(StandardCharsets.UTF_8));
                    reply = "written";
                } else {
                    reply = "unknown";
                }
            } catch (Throwable e) {
                reply = "error " + e;
                e.printStackTrace(out);
            }
            out.println(REPLY + reply);
        }
    }
}
