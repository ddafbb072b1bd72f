package com.fr.record.analyzer.configuration;

import net.bytebuddy.agent.builder.AgentBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adds settings to the analyzer's agent before it is installed. The program's factory applies the
 * factories prepared on it, in the order they were prepared.
 */
public class AnalyzerAssemblyFactory {

    private final List<AnalyzerAssemblyFactory> factories = new CopyOnWriteArrayList<AnalyzerAssemblyFactory>();

    public void prepare(AnalyzerAssemblyFactory factory) {
        if (factory != null) {
            factories.add(factory);
        }
    }

    public AgentBuilder assembly(AgentBuilder builder) {
        for (AnalyzerAssemblyFactory factory : factories) {
            builder = factory.assembly(builder);
        }
        return builder;
    }
}
