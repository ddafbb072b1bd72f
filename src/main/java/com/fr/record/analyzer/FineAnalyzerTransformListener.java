/*
 * Receives Byte Buddy's per-type events for the agent that FineAnalyzer installs and reports them
 * to the Fine logger. Successful rewrites are logged at debug level and failures at error level,
 * while discovery, ignore and completion events are dropped.
 */
package com.fr.record.analyzer;

import com.fr.log.FineLoggerFactory;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.utility.JavaModule;

/**
 * 转换监听器
 *
 */
public class FineAnalyzerTransformListener implements AgentBuilder.Listener {

    /**
     * Discovery fires for each type that is loaded, matched or not, so leaving it empty keeps the
     * log limited to matched types.
     */
    @Override
    public void onDiscovery(String typeName,
                            ClassLoader classLoader,
                            JavaModule javaModule,
                            boolean loaded) {
        // do nothing
    }

    @Override
    public void onTransformation(TypeDescription typeDescription,
                                 ClassLoader classLoader,
                                 JavaModule javaModule,
                                 boolean loaded,
                                 DynamicType dynamicType) {
        // Logged at debug so that routine rewrites of every matched class stay out of the normal
        // info log.
        FineLoggerFactory.getLogger().debug("Dynamic transform successfully:{}",
                typeDescription);
    }

    @Override
    public void onIgnored(TypeDescription typeDescription,
                          ClassLoader classLoader,
                          JavaModule javaModule,
                          boolean loaded) {
        // do nothing
    }

    @Override
    public void onError(String typeName,
                        ClassLoader classLoader,
                        JavaModule javaModule,
                        boolean loaded,
                        Throwable throwable) {
        // Logs the type name alone; the throwable argument is not written to the log.
        FineLoggerFactory.getLogger().error("Dynamic transform error:" + typeName);
    }

    @Override
    public void onComplete(String typeName,
                           ClassLoader classLoader,
                           JavaModule javaModule,
                           boolean loaded) {
        // do nothing
    }
}
