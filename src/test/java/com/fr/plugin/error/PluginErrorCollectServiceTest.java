package com.fr.plugin.error;

import com.fr.plugin.TestPluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.workspace.TemporaryHome;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PluginErrorCollectServiceTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private final PluginErrorCollectService service = PluginErrorCollectService.getInstance();

    @After
    public void tearDown() {
        service.stop();
        service.clear();
    }

    @Test
    public void collectsPluginsInErrorUntilCleared() {
        service.start();
        service.collectError(new TestPluginContext("plugin-bad", true));
        service.collectError(new TestPluginContext("plugin-good", false));

        assertEquals(Collections.singletonList(PluginMarker.create("plugin-bad", "1.0")), service.getErrorPluginMarkers());
        assertEquals("plugin-bad", service.getErrorPlugins().get(0).getID());

        service.clear();
        assertTrue(service.getErrorPluginMarkers().isEmpty());
    }

    @Test
    public void dropsErrorsWhileStopped() {
        service.collectError(new TestPluginContext("plugin-bad", true));
        assertTrue(service.getErrorPlugins().isEmpty());
    }
}
