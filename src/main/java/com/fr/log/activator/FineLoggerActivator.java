/*
 * Sets up logging and method instrumentation in two phases. prepare registers an
 * AnalyzerAssemblyFactory singleton and five analyzer configurations, each routing methods that
 * carry one annotation to a matching interceptor class. start then applies the user log4j config
 * and hands every configuration found under AnalyzerKey.KEY to FineAnalyzer.init. Extra pattern
 * parsers are registered before the user properties are configured, and stop puts the default
 * log4j config back.
 */
package com.fr.log.activator;

import com.fr.general.log.Log4jConfig;
import com.fr.general.log.parser.ExtraPatternParserManager;
import com.fr.general.log.parser.PatternParserKey;
import com.fr.intelli.metrics.Compute;
import com.fr.intelli.metrics.DBMonitorInterceptor;
import com.fr.intelli.metrics.MonitorInterceptor;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.FocusInterceptor;
import com.fr.intelli.record.PerformancePoint;
import com.fr.intelli.record.PerformancePointInterceptor;
import com.fr.module.Activator;
import com.fr.module.ModuleContext;
import com.fr.module.extension.Prepare;
import com.fr.record.analyzer.AnalyzerConfiguration;
import com.fr.record.analyzer.AnalyzerKey;
import com.fr.record.analyzer.Assistant;
import com.fr.record.analyzer.DBMetrics;
import com.fr.record.analyzer.FineAnalyzer;
import com.fr.record.analyzer.configuration.AnalyzerAssemblyFactory;
import com.fr.stable.StringUtils;
import com.fr.general.log.FineLogProperties;
import org.apache.log4j.PropertyConfigurator;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.matcher.ElementMatchers;
import net.bytebuddy.utility.JavaModule;
import com.fr.tolerance.FaultTolerance;
import com.fr.tolerance.FaultToleranceInterceptor;

import java.util.List;
import java.util.Properties;

public class FineLoggerActivator extends Activator implements Prepare {
    @Override
    public void start() {
        // Registered ahead of PropertyConfigurator.configure so the parsers are in place when the
        // user config is applied.
        ExtraPatternParserManager.registerAll(findMutable(PatternParserKey.KEY));
        Properties props = Log4jConfig.getUserConfig();
        PropertyConfigurator.configure(props);
        String stackDepth = (String) props.get("log4j.logger.com.fr.log.throwable.stack.depth");
        if (!StringUtils.isEmpty(stackDepth)) {
            // As in DefaultLogActivator, a non-numeric value makes parseInt throw
            // NumberFormatException.
            FineLogProperties.getInstance().setStackDepth(Integer.parseInt(stackDepth));
        }
        // The analyzers that prepare() configured are installed here, with
        // what was prepared on the assembly factory (FineAnalyzer logs and goes on when the JVM
        // cannot be attached to).
        List<AnalyzerConfiguration> configurations = findMutable(AnalyzerKey.KEY);
        // findMutable returns the configurations added under this key, including the five from
        // prepare; the empty-array toArray form lets the list size the result.
        FineAnalyzer.init(findSingleton(AnalyzerAssemblyFactory.class), configurations.toArray(new AnalyzerConfiguration[0]));
    }

    @Override
    public void stop() {
        // Reverts to the built-in defaults rather than leaving the user configuration active after
        // shutdown.
        PropertyConfigurator.configure(Log4jConfig.getDefaultConfig());
    }

    @Override
    public void prepare() {
        // The factory that later activators prepare their agent settings on.
        ModuleContext.registerSingleton(AnalyzerAssemblyFactory.class, new AnalyzerAssemblyFactory());
        // Each configuration pairs an annotation with an interceptor. ByteBuddy's builder.method
        // selects the methods of the type being built that carry the annotation, and
        // MethodDelegation.to with a class sends their calls to that class's static methods. The
        // type, class loader and module arguments do not affect the result.
        addMutable(AnalyzerKey.KEY, AnalyzerConfiguration.create(new Assistant() {
            @Override
            public DynamicType.Builder<?> supply(DynamicType.Builder<?> builder,
                                                 TypeDescription type,
                                                 ClassLoader classLoader,
                                                 JavaModule module) {
                return builder.method(ElementMatchers.isAnnotatedWith(Focus.class))
                        .intercept(MethodDelegation.to(FocusInterceptor.class));
            }
        }));

        // Same pattern for methods annotated with Compute, delegated to MonitorInterceptor.
        addMutable(AnalyzerKey.KEY, AnalyzerConfiguration.create(new Assistant() {
            @Override
            public DynamicType.Builder<?> supply(DynamicType.Builder<?> builder,
                                                 TypeDescription type,
                                                 ClassLoader classLoader,
                                                 JavaModule module) {
                return builder.method(ElementMatchers.isAnnotatedWith(Compute.class))
                        .intercept(MethodDelegation.to(MonitorInterceptor.class));
            }
        }));
        // DBMetrics-annotated methods go to DBMonitorInterceptor.
        addMutable(AnalyzerKey.KEY, AnalyzerConfiguration.create(new Assistant() {
            @Override
            public DynamicType.Builder<?> supply(DynamicType.Builder<?> builder, TypeDescription type, ClassLoader classLoader, JavaModule module) {
                return builder.method(ElementMatchers.isAnnotatedWith(DBMetrics.class))
                        .intercept(MethodDelegation.to(DBMonitorInterceptor.class));
            }
        }));
        // PerformancePoint-annotated methods go to PerformancePointInterceptor.
        addMutable(AnalyzerKey.KEY, AnalyzerConfiguration.create(new Assistant() {
            @Override
            public DynamicType.Builder<?> supply(DynamicType.Builder<?> builder, TypeDescription type, ClassLoader classLoader, JavaModule module) {
                return builder.method(ElementMatchers.isAnnotatedWith(PerformancePoint.class))
                        .intercept(MethodDelegation.to(PerformancePointInterceptor.class));
            }
        }));
        // FaultTolerance-annotated methods go to FaultToleranceInterceptor.
        addMutable(AnalyzerKey.KEY, AnalyzerConfiguration.create(new Assistant() {
            @Override
            public DynamicType.Builder<?> supply(DynamicType.Builder<?> builder, TypeDescription type, ClassLoader classLoader, JavaModule module) {
                return builder.method(ElementMatchers.isAnnotatedWith(FaultTolerance.class))
                        .intercept(MethodDelegation.to(FaultToleranceInterceptor.class));
            }
        }));
    }
}
