package com.fr.log.activator;

import com.fr.general.FRLogger;
import com.fr.general.log.FineLogProperties;
import com.fr.intelli.record.MemoryMetric;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.TemplateSQLMessage;
import com.fr.measure.DBMeterFactory;
import com.fr.measure.metric.DBMetric;
import com.fr.record.DefaultDBMeter;
import com.fr.web.session.SessionLocalManager;
import com.fr.workspace.TemporaryHome;
import org.apache.log4j.LogManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The default logging: once started, the product logger writes through log4j into the home's
 * logs folder and SQL measures reach the metric; stop undoes both registrations.
 */
public class DefaultLogActivatorTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private final DefaultLogActivator activator = new DefaultLogActivator();

    @Before
    public void startOnHome() {
        activator.start();
    }

    @After
    public void stopAndResetLog4j() {
        activator.stop();
        FineLogProperties.getInstance().setStackDepth(-1);
        LogManager.resetConfiguration();
    }

    @Test
    public void logsThroughLog4jUntilStop() throws Exception {
        assertTrue(FineLoggerFactory.getLogger() instanceof FRLogger);
        FineLoggerFactory.getLogger().info("hello {} from the test", "log4j");
        String log = read();
        assertTrue(log, log.contains("hello log4j from the test"));
        assertTrue(log, log.contains("DefaultLogActivatorTest"));

        activator.stop();
        assertFalse(FineLoggerFactory.getLogger() instanceof FRLogger);
        assertFalse(DBMeterFactory.getMeter() instanceof DefaultDBMeter);
    }

    @Test
    public void stackDepthLimitsTheFramesWritten() throws Exception {
        FineLogProperties.getInstance().setStackDepth(1);
        Exception e = new IllegalStateException("outer", inner());
        FineLoggerFactory.getLogger().error("failed", e);
        String log = read();
        assertTrue(log, log.contains("java.lang.IllegalStateException: outer"));
        assertTrue(log, log.contains("Caused by: java.lang.RuntimeException: inner"));
        assertEquals(log, 2, log.split("\tat ", -1).length - 1);
        assertTrue(log, log.contains("more"));
    }

    @Test
    public void sqlMeasuresReachTheMetric() {
        assertTrue(DBMeterFactory.getMeter() instanceof DefaultDBMeter);
        DBMeterFactory.getMeter().record(DBMetric.EMPTY_METER);
        DBMeterFactory.getMeter().submit("detail-id");
        SessionLocalManager.releaseSession();
        List<Object> records = ((MemoryMetric) MetricRegistry.getMetric()).getRecords();
        TemplateSQLMessage message = (TemplateSQLMessage) records.get(records.size() - 1);
        assertEquals(DBMetric.EMPTY_METER.getSql(), message.getSql());
    }

    private static Exception inner() {
        return new RuntimeException("inner");
    }

    private String read() throws Exception {
        File file = new File(home.getRoot(), "logs/server.log");
        assertTrue(file.isFile());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
