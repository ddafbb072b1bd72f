package com.fr.record.analyzer.configuration.locate;

import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import net.bytebuddy.agent.builder.AgentBuilder;

/**
 * Sets the analyzer's agent to locate class files through a {@link ClassFileLocatorStore}.
 */
public class LocationAssemblyFactory extends AnalyzerAssemblyFactory {

    @Override
    public AgentBuilder assembly(AgentBuilder builder) {
        return super.assembly(builder.with(new ClassFileLocatorStore()));
    }
}
