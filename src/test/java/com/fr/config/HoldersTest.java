package com.fr.config;

import com.fr.module.Module;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Map, collection and object holders keep their entries across a restart.
 */
public class HoldersTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    @Test
    public void entriesSurviveARestart() throws Exception {
        final TestHolderConfig config = TestHolderConfig.getInstance();
        Module first = ConfigTestSupport.module();
        first.start();
        try {
            assertEquals(Arrays.asList(1, 2), config.getPorts());
            assertEquals(Collections.singletonMap("rows", 100), config.getLimits());
            Configurations.update(new WorkerAdaptor(TestHolderConfig.class) {
                @Override
                public void run() {
                    config.putName("a.b", "x");
                    config.putName("c", "it's y");
                    config.putName("d", "");
                    config.removeName("c");
                    config.addPort(3);
                    config.removePort(1);
                    config.putLimit("cols", 7);
                    TestProfile one = new TestProfile("one", 2);
                    one.putRoot("node.1", "/root/one");
                    config.putProfile("p1", one);
                    config.setNodes(Arrays.asList(new TestProfile("n1", 1), new TestProfile("n2", 2)));
                    config.setLevel(TestHolderConfig.Level.HIGH);
                }
            });
            // outside a transaction, a setter of a kept object stores at once
            config.getProfile("p1").setWeight(5);
            config.setMain(new TestProfile("main", 9));
            assertEquals("x", config.getName("a.b"));
        } finally {
            first.stop();
        }

        Module second = ConfigTestSupport.module();
        second.start();
        try {
            Map<String, String> names = new LinkedHashMap<String, String>();
            names.put("a.b", "x");
            names.put("d", "");
            assertEquals(names, config.getNames());
            assertNull(config.getName("c"));
            assertEquals(Arrays.asList(2, 3), config.getPorts());
            Map<String, Integer> limits = new HashMap<String, Integer>();
            limits.put("rows", 100);
            limits.put("cols", 7);
            assertEquals(limits, config.getLimits());
            assertEquals(Collections.singleton("p1"), config.getProfiles().keySet());
            TestProfile one = config.getProfile("p1");
            assertEquals("one", one.getName());
            assertEquals(5, one.getWeight());
            assertEquals("/root/one", one.getRoot("node.1"));
            assertEquals(2, config.getNodes().size());
            assertEquals("n2", config.getNodes().get(1).getName());
            assertEquals(2, config.getNodes().get(1).getWeight());
            assertEquals("main", config.getMain().getName());
            assertEquals(9, config.getMain().getWeight());
            assertEquals(TestHolderConfig.Level.HIGH, config.getLevel());

            // a map emptied stays empty rather than going back to its default
            Configurations.update(new WorkerAdaptor(TestHolderConfig.class) {
                @Override
                public void run() {
                    config.removeName("a.b");
                    config.removeName("d");
                    config.putProfile("p1", config.getProfile("p1"));
                }
            });
        } finally {
            second.stop();
        }

        Module third = ConfigTestSupport.module();
        third.start();
        try {
            assertEquals(Collections.emptyMap(), config.getNames());
            assertEquals(5, config.getProfile("p1").getWeight());
            assertEquals("/root/one", config.getProfile("p1").getRoot("node.1"));
        } finally {
            third.stop();
        }
    }
}
