package com.fr.record.analyzer;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.utility.JavaModule;

import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static net.bytebuddy.matcher.ElementMatchers.isAnnotatedWith;

/**
 * Transforms the {@link EnableMetrics} classes: times their {@link Metrics} methods through
 * {@link TimeInterceptor}, then lets each added assistant add its interceptions, in the order they
 * were added.
 */
public class FineAnalyzerClassTransformer implements AgentBuilder.Transformer {

    private final List<Assistant> assistants = new CopyOnWriteArrayList<Assistant>();

    public void addConditionBuilder(Assistant assistant) {
        if (assistant != null) {
            assistants.add(assistant);
        }
    }

    @Override
    public DynamicType.Builder<?> transform(DynamicType.Builder<?> builder,
                                            TypeDescription typeDescription,
                                            ClassLoader classLoader,
                                            JavaModule module,
                                            ProtectionDomain protectionDomain) {
        DynamicType.Builder<?> result = builder.method(isAnnotatedWith(Metrics.class))
                .intercept(MethodDelegation.to(TimeInterceptor.class));
        for (Assistant assistant : assistants) {
            result = assistant.supply(result, typeDescription, classLoader, module);
        }
        return result;
    }
}
