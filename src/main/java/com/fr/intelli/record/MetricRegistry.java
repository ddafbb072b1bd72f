package com.fr.intelli.record;

import com.fr.intelli.record.scene.Metric;

/**
 * Gives the metric that measured records are submitted to: one {@link MemoryMetric} for the
 * program.
 */
public class MetricRegistry {

    private static final MemoryMetric METRIC = new MemoryMetric();

    private MetricRegistry() {
    }

    public static Metric getMetric() {
        return METRIC;
    }
}
