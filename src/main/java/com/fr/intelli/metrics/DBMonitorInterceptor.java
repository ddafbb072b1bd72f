package com.fr.intelli.metrics;

import com.fr.log.FineLoggerFactory;
import com.fr.measure.DBMeterFactory;
import com.fr.measure.metric.DBMetric;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;
import net.bytebuddy.implementation.bind.annotation.This;

import java.util.concurrent.Callable;

/**
 * Target of the {@link com.fr.record.analyzer.DBMetrics} methods: once such a method filled the
 * measures of its object's query (the object's public {@code getMetric()}), they are recorded by
 * the program's DB meter.
 */
public class DBMonitorInterceptor {

    @RuntimeType
    public static Object intercept(@This Object obj, @SuperCall Callable<?> callable) throws Exception {
        Object result = callable.call();
        try {
            Object metric = obj.getClass().getMethod("getMetric").invoke(obj);
            if (metric instanceof DBMetric) {
                DBMeterFactory.getMeter().record((DBMetric) metric);
            }
        } catch (Exception e) {
            // Measuring never breaks the measured call.
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }
        return result;
    }
}
