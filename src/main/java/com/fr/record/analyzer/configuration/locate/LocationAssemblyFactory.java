package com.fr.record.analyzer.configuration.locate;

import com.fr.plugin.manage.PluginManager;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.dynamic.ClassFileLocator;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the analyzers find the class files of plugin classes: a class file is looked up through
 * the loader of the class being transformed, then through the resources of the running plugins.
 */
public class LocationAssemblyFactory extends AnalyzerAssemblyFactory {

    @Override
    public AgentBuilder assembly(AgentBuilder builder) {
        return super.assembly(builder.with(new AgentBuilder.LocationStrategy.Compound(
                AgentBuilder.LocationStrategy.ForClassLoader.STRONG,
                new AgentBuilder.LocationStrategy.Simple(new PluginClassFileLocator()))));
    }

    private static class PluginClassFileLocator implements ClassFileLocator {

        @Override
        public Resolution locate(String name) throws IOException {
            InputStream in = PluginManager.getResourcePool().getResourceAsStream(name.replace('.', '/') + ".class");
            if (in == null) {
                return new Resolution.Illegal(name);
            }
            try {
                return new Resolution.Explicit(StreamDrainer.DEFAULT.drain(in));
            } finally {
                in.close();
            }
        }

        @Override
        public void close() {
        }
    }
}
