/*
 * Acts as a Byte Buddy delegation target that times an intercepted method. It runs the original
 * body through the super call and, whether the call returns or throws, logs the elapsed wall-clock
 * milliseconds. The label is the Metrics description, or the declaring class and method name when
 * that is empty.
 */
package com.fr.record.analyzer;

import com.fr.log.FineLoggerFactory;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * 时间拦截器
 *
 */
public class TimeInterceptor {
    @RuntimeType
    public static Object intercept(@Origin Method method, @SuperCall Callable<?> callable) throws Exception {
        long start = System.currentTimeMillis();
        try {
            return callable.call();
        } finally {
            // Read in finally so a time is logged even when the call throws; the intercepted
            // method must carry Metrics.
            Metrics annotation = method.getAnnotation(Metrics.class);
            String description = annotation.description();
            String methodName;
            // An empty description falls back to a name such as com.fr.Foo#run.
            if ("".equals(description)) {
                methodName = method.getDeclaringClass().getName() + "#" + method.getName();
            } else {
                methodName = description;
            }

            long time = System.currentTimeMillis() - start;
            FineLoggerFactory.getLogger().info("{} took {} ms.", methodName, time);
        }
    }
}
