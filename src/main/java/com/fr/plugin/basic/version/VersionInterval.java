/*
 * Tests whether a version lies in a range; both containType overloads return Support unless an
 * implementation overrides them.
 */
package com.fr.plugin.basic.version;

/**
 * 版本区间
 */

public interface VersionInterval {

    boolean contain(Version version);

    boolean contain(String version);

    default VersionIntervalType containType(Version version){
        return VersionIntervalType.Support;
    }

    default VersionIntervalType containType(String version){
        return VersionIntervalType.Support;
    }
}
