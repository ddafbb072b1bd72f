package com.fr.store;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMap;
import com.fr.serialization.Serializer;
import com.fr.store.fun.StateServiceComponentService;
import com.fr.store.impl.redis.HostAndPort;
import com.fr.store.impl.redis.RedisClusterConfig;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.apache.commons.io.IOUtils;
import org.junit.ClassRule;
import org.junit.Test;
import redis.clients.jedis.Jedis;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The state service on a real Redis server, and on a Redis cluster: what the state hub keeps is
 * seen by a second client of the server.
 */
public class RedisStateServiceTest {

    private static final String PREFIX = "__state_test__";

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    /**
     * Writes a string as plain UTF-8, which Java serialization cannot read back.
     */
    private static final Serializer<String> TEXT = new Serializer<String>() {
        @Override
        public void serialize(String value, OutputStream out) throws Exception {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String deserialize(InputStream in) throws Exception {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    };

    private static void useRedis(final String host, final int port) {
        Configurations.update(new WorkerAdaptor(RedisConfig.class) {
            @Override
            public void run() {
                RedisConfig.getInstance().setHost(host);
                RedisConfig.getInstance().setPort(port);
                RedisConfig.getInstance().setTableNamePrefix(PREFIX);
            }
        });
    }

    @Test
    public void stateHubKeepsItsTablesInRedisAndSwitchesBack() throws Exception {
        try (RedisTestServer server = RedisTestServer.start(); Jedis other = new Jedis("127.0.0.1", server.getPort())) {
            useRedis("127.0.0.1", server.getPort());
            StateServiceComponentService.getInstance().switchTo("redis");
            try {
                StateHubService service = StateHubManager.applyForService("t");
                service.put("k1", "v1", new String[]{"user-a"});
                service.put("short", "s", 300);
                assertEquals("v1", service.get("k1"));
                assertEquals(Collections.singletonList("v1"), service.getAlias("user-a"));
                assertEquals(Collections.singleton("k1"), service.keysOfSameAlias("user-a"));
                // another client of the server sees the table, the alias and the expiry
                assertTrue(other.hexists(PREFIX + "t", "k1"));
                assertEquals(Collections.singleton(PREFIX + "t^k1"), other.smembers(PREFIX + "t~user-a"));
                assertNotNull(other.hget(PREFIX + "expire_key_table", PREFIX + "t^short"));
                Thread.sleep(500);
                assertNull(service.get("short"));
                // a permanent save forgets the earlier expiry
                service.put("short", "s", 300);
                service.putPermanently("short", "forever");
                Thread.sleep(500);
                assertEquals("forever", service.get("short"));

                // a value saved with a serializer is read back with it
                service.put("text", "plain", TEXT);
                assertEquals("plain", other.hget(PREFIX + "t", "text"));
                assertEquals("plain", service.get("text", TEXT));

                // the simple lock
                assertTrue(service.setIfNotExist("lock", "me"));
                assertFalse(service.setIfNotExist("lock", "other"));
                service.deleteLock("lock");
                assertTrue(service.setIfNotExist("lock", "other"));
                service.deleteLock("lock");

                // clearing the table forgets its aliases
                service.clearAll();
                assertTrue(service.keysOfSameAlias("user-a").isEmpty());
            } finally {
                StateServiceComponentService.getInstance().switchTo("standalone");
            }
            StateHubService standalone = StateHubManager.applyForService("t");
            assertNull(standalone.get("k1"));
            standalone.put("k2", "v2");
            assertEquals("v2", standalone.get("k2"));
            assertFalse(other.hexists(PREFIX + "t", "k2"));
        }
    }

    @Test
    public void clusterTypeKeepsMapsAndLocksOnACluster() throws Exception {
        List<RedisTestServer> nodes = RedisTestServer.startCluster();
        try {
            final List<HostAndPort> settings = new ArrayList<>();
            for (RedisTestServer node : nodes) {
                HostAndPort setting = new HostAndPort();
                setting.setHost("127.0.0.1");
                setting.setPort(node.getPort());
                settings.add(setting);
            }
            Configurations.update(new WorkerAdaptor(RedisClusterConfig.class, RedisConfig.class) {
                @Override
                public void run() {
                    RedisClusterConfig.getInstance().setNodes(settings);
                    RedisConfig.getInstance().setTableNamePrefix(PREFIX);
                }
            });
            StateServiceComponentService.getInstance().switchTo("redis_cluster");
            try {
                FineCollectionClient client = FineCollections.getInstance().getClient();
                FineMap<String, Integer> map = client.getMap("cluster-map");
                map.put("a", 1);
                map.put("b", 2);
                assertEquals(Integer.valueOf(2), map.get("b"));
                assertEquals(2, map.size());

                final FineLock lock = client.getLock("cluster-lock");
                lock.lock();
                try {
                    Thread other = new Thread(() -> assertFalse(lock.tryLock()));
                    other.start();
                    other.join();
                    assertTrue(lock.isHeldByCurrentThread());
                } finally {
                    lock.unlock();
                }
                assertFalse(lock.isLocked());

                StateHubService service = StateHubManager.applyForService("t");
                service.put("k1", "v1", new String[]{"user-a"});
                assertEquals(Collections.singletonList("v1"), service.getAlias("user-a"));
            } finally {
                StateServiceComponentService.getInstance().switchTo("standalone");
            }
        } finally {
            for (RedisTestServer node : nodes) {
                node.close();
            }
        }
    }
}
