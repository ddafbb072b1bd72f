/*
 * Installs a Byte Buddy agent once per JVM to rewrite classes for metrics. init gets an
 * Instrumentation from FineAssist and chains one type rule for each configuration that supplies
 * its own transformer. The other configurations feed a shared FineAnalyzerClassTransformer, which
 * is applied to EnableMetrics-annotated types. An optional factory may then adjust the builder
 * before it is installed with a logging listener. The flag and instrumentation are usable only
 * after a successful install, and getInstrumentation depends on that.
 */
package com.fr.record.analyzer;

import com.fr.intelli.signal.Ignore;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.utility.JavaModule;

import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import static net.bytebuddy.matcher.ElementMatchers.isAnnotatedWith;
import static net.bytebuddy.matcher.ElementMatchers.nameStartsWith;
import static net.bytebuddy.matcher.ElementMatchers.not;

/**
 * 启动工具类
 *
 */
public class FineAnalyzer {

    /**
     * Volatile so that getInstrumentation, which is not synchronized, sees the flag set inside the
     * synchronized init.
     */
    private static volatile boolean initialized = false;
    private static Instrumentation instrumentation = null;

    static {
        // Runs when the class is first loaded, before any init call asks FineAssist for an
        // Instrumentation.
        FineAssist.initialize();
    }

    private FineAnalyzer() {
    }

    /**
     * 确保只调用一次
     * @param configurations
     */
    public static synchronized void init(AnalyzerConfiguration... configurations) {
        init(null, configurations);
    }

    /**
     * 确保只调用一次
     */
    public static synchronized void init(AnalyzerAssemblyFactory factory, AnalyzerConfiguration... configurations) {
        // A second call after a success only logs; after a failure the flag stays false, so a
        // later call tries again.
        if (initialized) {
            FineLoggerFactory.getLogger().info("Fine analyzer has been started.");
            return;
        }

        instrumentation = FineAssist.findInstrumentation();

        // Without instrumentation the agent cannot be installed; returning here leaves initialized
        // false and logs no error.
        if (instrumentation == null) {
            return;
        }
        FineLoggerFactory.getLogger().info("Success to start fine analyzer: {}.", instrumentation);

        // 匹配 com.fr（排除 com.fr.third 与 com.fr.plugin.A）或 com.finebi 下标注了 EnableMetrics 的类
        ElementMatcher.Junction<? super TypeDescription> matcher = nameStartsWith("com.fr")
                .and(not(nameStartsWith("com.fr.third")))
                .and(not(nameStartsWith("com.fr.plugin.A")))
                .or(nameStartsWith("com.finebi"))
                .and(isAnnotatedWith(EnableMetrics.class));
        
        FineAnalyzerClassTransformer transformer = new FineAnalyzerClassTransformer();

        try {

            AgentBuilder.Identified.Extendable builder = null;
            for (AnalyzerConfiguration configuration : configurations) {
                AgentBuilder.Transformer plainTransform = configuration.getTransformer();
                if (plainTransform != null) {
                    builder = build(builder, configuration.getMatcher(), plainTransform);
                } else {
                    // Configurations without a plain transformer hand their assistant to the
                    // shared transformer, so they apply only to the EnableMetrics-matched types.
                    transformer.addConditionBuilder(configuration.getAssistant());
                }
            }
            assemblyBuilder(factory, build(builder, matcher, transformer)
                    .with(new FineAnalyzerTransformListener()))
                    .installOn(instrumentation);

            initialized = true;
            FineLoggerFactory.getLogger().info("Success to install instrumentation.");
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error("Failed to start fine analyzer, please check the tools.jar is in the classpath.");
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
    }

    private static AgentBuilder assemblyBuilder(AnalyzerAssemblyFactory factory, AgentBuilder builder) {
        if (factory != null) {
            builder = factory.assembly(builder);
        }
        return builder;
    }

    private static AgentBuilder.Identified.Extendable build(AgentBuilder.Identified.Extendable builder, ElementMatcher.Junction matcher, AgentBuilder.Transformer transformer) {
        // The first call creates the agent and sets its ignore rule once; each later call appends
        // another type rule to the same builder.
        if (builder == null) {
            return new AgentBuilder.Default()
                    .ignore(new AgentBuilder.RawMatcher() {
                        @Override
                        public boolean matches(TypeDescription typeDescription, ClassLoader classLoader, JavaModule javaModule, Class<?> aClass, ProtectionDomain protectionDomain) {
                            // Classes from the bootstrap loader (null) or from a loader whose
                            // class is annotated with Ignore are never transformed.
                            if (classLoader == null) {
                                return true;
                            }
                            return classLoader.getClass().getAnnotation(Ignore.class) != null;
                        }

                    })
                    .type(matcher)
                    .transform(transformer);
        } else {
            return builder.type(matcher)
                    .transform(transformer);
        }
    }

    public static Instrumentation getInstrumentation() throws IllegalStateException {
        if (!initialized) {
            throw new IllegalStateException("Instrumentation has not been installed.");
        }
        return instrumentation;
    }

}
