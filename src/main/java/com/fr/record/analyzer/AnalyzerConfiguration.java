package com.fr.record.analyzer;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.matcher.ElementMatcher;

/**
 * One analyzer configuration: either an assistant that joins the transformer of the
 * {@link EnableMetrics} classes, or a transformer of its own with the matcher of its classes.
 */
public class AnalyzerConfiguration {

    private final Assistant assistant;
    private final ElementMatcher.Junction<?> matcher;
    private final AgentBuilder.Transformer transformer;

    private AnalyzerConfiguration(Assistant assistant, ElementMatcher.Junction<?> matcher, AgentBuilder.Transformer transformer) {
        this.assistant = assistant;
        this.matcher = matcher;
        this.transformer = transformer;
    }

    public static AnalyzerConfiguration create(Assistant assistant) {
        return new AnalyzerConfiguration(assistant, null, null);
    }

    public Assistant getAssistant() {
        return assistant;
    }

    public ElementMatcher.Junction<?> getMatcher() {
        return matcher;
    }

    /**
     * Null for a configuration made of an assistant.
     */
    public AgentBuilder.Transformer getTransformer() {
        return transformer;
    }
}
