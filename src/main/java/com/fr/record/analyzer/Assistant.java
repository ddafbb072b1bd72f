package com.fr.record.analyzer;

import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.utility.JavaModule;

/**
 * Adds its method interceptions to the builder of a class being instrumented.
 */
public interface Assistant {

    DynamicType.Builder<?> supply(DynamicType.Builder<?> builder,
                                  TypeDescription type,
                                  ClassLoader classLoader,
                                  JavaModule module);
}
