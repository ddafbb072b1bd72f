package com.fr.plugin;

import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.plugin.manage.PluginManager;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import net.bytebuddy.agent.builder.AgentBuilder;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class PluginActivatorTest {

    @After
    public void tearDown() {
        ModuleContext.registerSingleton(AnalyzerAssemblyFactory.class, null);
    }

    /**
     * With no plugin engine registered, the activator starts on the empty bridge: no plugin is
     * installed, and its location strategy joins the analyzers' assembly.
     */
    @Test
    public void startsAndStopsWithNoPluginInstalled() {
        AnalyzerAssemblyFactory assembly = new AnalyzerAssemblyFactory();
        ModuleContext.registerSingleton(AnalyzerAssemblyFactory.class, assembly);
        Module module = new Module(new PluginActivator());

        module.start();
        try {
            assertTrue(module.isRunning());
            assertTrue(PluginManager.getContexts().isEmpty());
            assertFalse(PluginManager.hasStarted());
            AgentBuilder builder = new AgentBuilder.Default();
            assertNotSame(builder, assembly.assembly(builder));
        } finally {
            module.stop();
        }
        assertFalse(module.isRunning());
    }
}
