package com.fr.record.analyzer.configuration;

import net.bytebuddy.agent.builder.AgentBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Assembles the agent builder that installs the analyzers. Parts prepared into a factory add
 * their settings after the factory's own, in the order they were prepared.
 */
public class AnalyzerAssemblyFactory {

    private final List<AnalyzerAssemblyFactory> parts = new CopyOnWriteArrayList<AnalyzerAssemblyFactory>();

    public void prepare(AnalyzerAssemblyFactory part) {
        if (part != null) {
            parts.add(part);
        }
    }

    public AgentBuilder assembly(AgentBuilder builder) {
        for (AnalyzerAssemblyFactory part : parts) {
            builder = part.assembly(builder);
        }
        return builder;
    }
}
