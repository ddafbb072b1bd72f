package com.fr.plugin.basic.version;

/**
 * Where a version stands against a version interval.
 */
public enum VersionIntervalType {

    /**
     * Inside the interval.
     */
    Support,

    /**
     * Below the floor: the interval lies beyond the version.
     */
    BeyondSystem,

    /**
     * Above the upper bound: the interval lies below the version.
     */
    BelowSystem,

    /**
     * No version to place (null or blank).
     */
    Exception;

    /**
     * Only {@link #Support} is supported.
     */
    public static boolean isSupported(VersionIntervalType type) {
        return type == Support;
    }
}
