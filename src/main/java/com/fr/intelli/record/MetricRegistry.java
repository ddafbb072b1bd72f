package com.fr.intelli.record;

import com.fr.intelli.record.scene.Metric;
import com.fr.log.FineLoggerFactory;

/**
 * Gives the metric that measured records are submitted to. Records are written to the log at
 * debug level.
 */
public class MetricRegistry {

    private static final Metric METRIC = new Metric() {
        @Override
        public void submit(Object record) {
            FineLoggerFactory.getLogger().debug("metric record: {}", record);
        }
    };

    private MetricRegistry() {
    }

    public static Metric getMetric() {
        return METRIC;
    }
}
