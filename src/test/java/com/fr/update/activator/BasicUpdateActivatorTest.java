package com.fr.update.activator;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.module.Module;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The boot update: the update.zip of an archive in the workspace's lib is extracted into
 * assist/update at the start; an update's launch task copies its files into the workspace once,
 * a delayed one after its delay. It runs in a JVM of its own (the launch tasks run once in the
 * life of a JVM).
 */
public class BasicUpdateActivatorTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void updatesAreExtractedAndTheirLaunchTaskRunsOnceAndTheDelayedOneLater() throws Exception {
        ResourceIOUtils.write("lib/app.jar", zip("update.zip", zip(
                "a/update.properties", "launch=true".getBytes(),
                "a/reportlets/a.txt", "A".getBytes(),
                "b/update.properties", "delay=true\ndelayTime=2\ntimeUnit=seconds".getBytes(),
                "b/reportlets/b.txt", "B".getBytes())));
        Module module = new Module("update", Collections.singletonList(new Module(new BasicUpdateActivator())));
        module.start();
        try {
            assertTrue(ResourceIOUtils.exist("assist/update/a/update.properties"));
            waitFor("reportlets/a.txt");
            assertEquals("A", new String(ResourceIOUtils.readBytes("reportlets/a.txt")));
            assertFalse(ResourceIOUtils.exist("reportlets/b.txt"));
            assertFalse(ResourceIOUtils.exist("reportlets/update.properties"));
            waitFor("reportlets/b.txt");

            module.stop();
            ResourceIOUtils.delete("reportlets");
            module.start();
            waitFor("reportlets/b.txt");
            assertFalse(ResourceIOUtils.exist("reportlets/a.txt"));
        } finally {
            module.stop();
        }
    }

    private static void waitFor(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!ResourceIOUtils.exist(path)) {
            assertTrue("no " + path, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static byte[] zip(Object... namesAndBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndBytes.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndBytes[i]));
                zip.write((byte[]) namesAndBytes[i + 1]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
