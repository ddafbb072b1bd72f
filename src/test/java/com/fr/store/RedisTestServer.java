package com.fr.store;

import redis.clients.jedis.Jedis;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A redis-server of the machine on a free loopback port, in a folder of its own, for one test.
 */
public final class RedisTestServer implements AutoCloseable {

    private final int port;
    private final File dir;
    private Process process;

    private RedisTestServer(int port, File dir, Process process) {
        this.port = port;
        this.dir = dir;
        this.process = process;
    }

    /**
     * @param options more server options, such as "--rename-command", "HSET", "XHSET"
     */
    public static RedisTestServer start(String... options) throws Exception {
        int port = freePort();
        File dir = Files.createTempDirectory("redis").toFile();
        List<String> command = new ArrayList<String>(Arrays.asList("redis-server", "--port", String.valueOf(port),
                "--bind", "127.0.0.1", "--save", "", "--appendonly", "no", "--dir", dir.getAbsolutePath()));
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(dir, "server.log")).start();
        RedisTestServer server = new RedisTestServer(port, dir, process);
        server.await();
        return server;
    }

    /**
     * Three masters joined into one cluster that covers every slot.
     */
    public static List<RedisTestServer> startCluster() throws Exception {
        List<RedisTestServer> nodes = new ArrayList<RedisTestServer>();
        List<String> create = new ArrayList<String>(Arrays.asList("redis-cli", "--cluster", "create"));
        for (int i = 0; i < 3; i++) {
            RedisTestServer node = start("--cluster-enabled", "yes", "--cluster-config-file", "nodes.conf");
            nodes.add(node);
            create.add("127.0.0.1:" + node.getPort());
        }
        create.addAll(Arrays.asList("--cluster-replicas", "0", "--cluster-yes"));
        Process process = new ProcessBuilder(create).redirectErrorStream(true)
                .redirectOutput(new File(nodes.get(0).dir, "create.log")).start();
        process.waitFor();
        for (RedisTestServer node : nodes) {
            try (Jedis jedis = new Jedis("127.0.0.1", node.getPort())) {
                for (int i = 0; i < 100 && !jedis.clusterInfo().contains("cluster_state:ok"); i++) {
                    Thread.sleep(100);
                }
            }
        }
        return nodes;
    }

    public int getPort() {
        return port;
    }

    /**
     * Ends the server process; the test goes on without it.
     */
    @Override
    public void close() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    private void await() throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                jedis.ping();
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IOException("redis-server did not start on " + port);
    }

    /**
     * A free port whose cluster bus port (10000 above) is free as well.
     */
    private static int freePort() throws IOException {
        while (true) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            if (port < 55000) {
                try (ServerSocket bus = new ServerSocket(port + 10000)) {
                    return port;
                } catch (IOException ignore) {
                    // the bus port is taken, try another
                }
            }
        }
    }
}
