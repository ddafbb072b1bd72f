package com.fr.intelli.record;

import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Target of the {@link Focus} methods: each call that returns is recorded as a {@link FocusPoint}
 * of the annotation's id, text and source.
 */
public class FocusInterceptor {

    @RuntimeType
    public static Object intercept(@Origin Method method, @SuperCall Callable<?> callable) throws Exception {
        Object result = callable.call();
        Focus focus = method.getAnnotation(Focus.class);
        MetricRegistry.getMetric().submit(FocusPoint.create(focus.id(), focus.text(), focus.source(), null));
        return result;
    }
}
