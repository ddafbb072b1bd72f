package com.fr.ttl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TransmittableThreadLocalAgentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void poolTasksSeeTheValueOfTheSubmittingThread() throws Exception {
        String userHome = System.getProperty("user.home");
        // The agent copies the TTL jar into the program's folder under the user home.
        System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
        try {
            assertTrue(TransmittableThreadLocalAgent.start());
        } finally {
            System.setProperty("user.home", userHome);
        }
        // Loaded by name, from the bootstrap path the agent set.
        Class<?> type = Class.forName("com.alibaba.ttl.TransmittableThreadLocal");
        assertNull(type.getClassLoader());
        final ThreadLocal<String> ttl = (ThreadLocal<String>) type.getConstructor().newInstance();

        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            // The worker thread exists before the value is set.
            pool.submit(() -> null).get();
            ttl.set("seen");
            assertEquals("seen", pool.submit(ttl::get).get());
        } finally {
            pool.shutdownNow();
        }
    }
}
