package com.fr.record.analyzer.configuration.locate;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.dynamic.ClassFileLocator;
import net.bytebuddy.utility.JavaModule;

/**
 * Locates the class files of an instrumented class: through its own loader first, then through the
 * program's loader, so that a class of a plugin loader that does not hand out its class files as
 * resources still finds the program's types it refers to.
 */
public class ClassFileLocatorStore implements AgentBuilder.LocationStrategy {

    ClassFileLocatorStore() {
    }

    @Override
    public ClassFileLocator classFileLocator(ClassLoader classLoader, JavaModule module) {
        return new ClassFileLocator.Compound(
                AgentBuilder.LocationStrategy.ForClassLoader.WEAK.classFileLocator(classLoader, module),
                ClassFileLocator.ForClassLoader.of(ClassFileLocatorStore.class.getClassLoader()));
    }

    /**
     * Holds the single store, created when Holder is first initialized.
     */
    private static class Holder {
        private static ClassFileLocatorStore store = new ClassFileLocatorStore();
    }
}
