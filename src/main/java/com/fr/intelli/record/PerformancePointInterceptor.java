package com.fr.intelli.record;

import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Target of the {@link PerformancePoint} methods: each call, failed or not, is recorded as a
 * {@link ConsumePoint} whose id is "Class#method", with the time it began and ended.
 */
public class PerformancePointInterceptor {

    @RuntimeType
    public static Object intercept(@Origin Method method, @SuperCall Callable<?> callable) throws Exception {
        long begin = System.currentTimeMillis();
        try {
            return callable.call();
        } finally {
            String id = method.getDeclaringClass().getName() + "#" + method.getName();
            MetricRegistry.getMetric().submit(ConsumePoint.create(id, method.getName(), begin, System.currentTimeMillis()));
        }
    }
}
