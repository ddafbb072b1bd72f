package com.fr.tolerance;

import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Target of the {@link FaultTolerance} methods: a call runs through the processor of the scene
 * registered under the annotation's mark, or plainly when no scene is registered there.
 */
public class FaultToleranceInterceptor {

    private static final Map<String, FaultToleranceScene> SCENES = new ConcurrentHashMap<String, FaultToleranceScene>();

    /**
     * Registers the scene under its mark, in place of the one registered there before.
     */
    public static void register(FaultToleranceScene scene) {
        SCENES.put(scene.mark(), scene);
    }

    @RuntimeType
    public static Object intercept(@Origin Method method, @SuperCall Callable<?> callable) throws Exception {
        FaultToleranceScene scene = SCENES.get(method.getAnnotation(FaultTolerance.class).scene());
        if (scene == null) {
            return callable.call();
        }
        return scene.getProcessor().process(callable);
    }
}
