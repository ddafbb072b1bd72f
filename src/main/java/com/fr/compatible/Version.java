package com.fr.compatible;

import com.fr.stable.StableUtils;

/**
 * The generations of the Java runtime whose internals the program reaches differently: Java 8,
 * and Java 9 and later, which {@link #JDK11} stands for.
 */
public enum Version {

    JDK8,

    JDK11;

    /**
     * The generation of the running JVM.
     */
    public static Version currVersion() {
        return StableUtils.getMajorJavaVersion() <= 8 ? JDK8 : JDK11;
    }
}
