/*
 * Read-only view of a plugin's descriptor: identity, version, pricing, vendor and compatibility
 * data, plus active and hidden flags. Implementers get needSync true and isWorkspaceIndependent
 * false unless they override them.
 */
package com.fr.plugin.view;

import com.fr.plugin.api.ApiVersion;
import com.fr.plugin.basic.version.VersionIntervalType;

public interface PluginView {
    ApiVersion getApiVersion();

    String getChangeNotes();

    String getDescription();

    String getEnvVersion();

    String getID();

    String getMainPackage();

    String getMd5Key();

    String getName();

    String getPrice();

    String getRequiredJarTime();

    String getRole();

    String getVendor();

    String getVersion();

    boolean isActive();

    boolean isHidden();

    boolean needCompat();

    default boolean needSync() {
        return true;
    }

    default boolean isWorkspaceIndependent() {
        return false;
    }

    VersionIntervalType supportCurrentFRVersion();

    String group();
}
