package com.fr.store;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.collections.FineCollections;
import com.fr.collections.api.FineLock;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.startup.FineStarter;
import com.fr.store.health.StateServiceHealthDetector;
import com.fr.store.impl.redis.RedisCommandConfig;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.apache.log4j.LogManager;
import org.junit.Rule;
import org.junit.Test;
import redis.clients.jedis.Jedis;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The state service as the program starts it: standalone by default, switched by its settings,
 * on a server whose commands were renamed, and watched by its health detector.
 */
public class StateServiceActivatorTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void startsWithTheProgramInStandaloneModeAndStopsWithIt() throws Exception {
        FineStarter starter = new FineStarter(new File(home.newFolder("webroot"), "WEB-INF"), 0);
        starter.start();
        try {
            assertTrue(StateHubManager.isReady());
            assertEquals("standalone", FineCollections.getInstance().getClient().getConfig().getType());
            StateHubService service = StateHubManager.applyForService("started");
            service.put("k", "v");
            assertEquals("v", service.get("k"));
        } finally {
            starter.stop();
            LogManager.resetConfiguration();
        }
        assertFalse(StateHubManager.isReady());
    }

    private static void configure(final String type, final int port, final Map<String, String> mapping) {
        Configurations.update(new WorkerAdaptor(RedisConfig.class, RedisCommandConfig.class, StateServerConfig.class) {
            @Override
            public void run() {
                RedisConfig.getInstance().setHost("127.0.0.1");
                RedisConfig.getInstance().setPort(port);
                RedisCommandConfig.getInstance().setMapping(mapping);
                StateServerConfig.getInstance().setType(type);
            }
        });
    }

    @Test
    public void settingsSwitchToARenamingServerAndBackAndTheDetectorReportsItsStop() throws Exception {
        Map<String, String> mapping = new HashMap<>();
        for (String command : new String[]{"EVAL", "HSET", "HINCRBY", "PEXPIRE", "PUBLISH"}) {
            mapping.put(command, "RENAMED_" + command);
        }
        String[] options = new String[mapping.size() * 3];
        int i = 0;
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            options[i++] = "--rename-command";
            options[i++] = entry.getKey();
            options[i++] = entry.getValue();
        }
        RedisTestServer server = RedisTestServer.start(options);
        StateServiceActivator activator = new StateServiceActivator();
        activator.start();
        try {
            configure("redis", server.getPort(), mapping);
            assertEquals("redis", FineCollections.getInstance().getClient().getConfig().getType());
            try (Jedis other = new Jedis("127.0.0.1", server.getPort())) {
                StateHubService service = StateHubManager.applyForService("renamed");
                service.put("k", "v");
                assertEquals("v", service.get("k"));
                FineLock lock = FineCollections.getInstance().getClient().getLock("renamed-lock");
                lock.lock();
                assertTrue(lock.isHeldByCurrentThread());
                lock.unlock();
                assertFalse(lock.isLocked());
                assertTrue(other.exists(RedisConfig.getInstance().getTableNamePrefix() + "renamed"));
            }

            // the server stops: the detector finds the state service down
            server.close();
            try {
                new StateServiceHealthDetector().activeHealthDetect();
                fail();
            } catch (RuntimeException expected) {
                // reported below
            }
            boolean death = false;
            for (FineHealthDetails details : FineModuleHealthFactory.getRecorder().getHealthDetails()) {
                death |= details.moduleType() == FineHealthDetails.Type.STATE_SERVICE_MODULE
                        && details.getLevel() == FineHealthDetails.Level.DEATH;
            }
            assertTrue(death);

            configure("standalone", server.getPort(), Collections.<String, String>emptyMap());
            assertEquals("standalone", FineCollections.getInstance().getClient().getConfig().getType());
            StateHubService standalone = StateHubManager.applyForService("renamed");
            standalone.put("k", "memory");
            assertEquals("memory", standalone.get("k"));
        } finally {
            activator.stop();
            server.close();
        }
    }
}
