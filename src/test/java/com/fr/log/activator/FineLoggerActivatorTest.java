package com.fr.log.activator;

import com.fr.general.log.FineLogProperties;
import com.fr.intelli.metrics.Compute;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MeasureUnit;
import com.fr.intelli.record.Measurable;
import com.fr.intelli.record.MemoryMetric;
import com.fr.intelli.record.MetricRegistry;
import com.fr.module.Module;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.record.analyzer.Metrics;
import com.fr.workspace.TemporaryHome;
import org.apache.log4j.LogManager;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Once the logging activators started in a JVM that may attach to itself, the analyzers measure
 * the marked methods of the classes loaded from then on.
 */
public class FineLoggerActivatorTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @EnableMetrics
    public static class Measured implements Measurable {

        @Metrics(description = "measured work")
        public int work() {
            return 7;
        }

        @Compute
        public String compute(String in) {
            return in + "!";
        }

        @Compute
        public void fail(String in) {
            throw new IllegalStateException();
        }

        @Override
        public Object durableEntity(MeasureObject object, Object... ext) {
            return "computed " + ext[0] + ", error '" + object.getError() + "'";
        }

        @Override
        public MeasureUnit measureUnit() {
            return MeasureUnit.IGNORE;
        }
    }

    @Test
    public void measuresMarkedMethods() throws Exception {
        Module module = new Module("log", Arrays.asList(new Module(new DefaultLogActivator()), new Module(new FineLoggerActivator())));
        module.start();
        try {
            Measured measured = new Measured();
            assertEquals(7, measured.work());
            assertEquals("x!", measured.compute("x"));

            String log = new String(Files.readAllBytes(new File(home.getRoot(), "logs/server.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("measured work took"));
            assertTrue(((MemoryMetric) MetricRegistry.getMetric()).getRecords().contains("computed x, error ''"));
            // A failure without a message is recorded with its class.
            try {
                measured.fail("y");
                fail();
            } catch (IllegalStateException expected) {
            }
            assertTrue(((MemoryMetric) MetricRegistry.getMetric()).getRecords().contains("computed y, error 'java.lang.IllegalStateException:'"));
        } finally {
            module.stop();
            FineLogProperties.getInstance().setStackDepth(-1);
            LogManager.resetConfiguration();
        }
    }
}
