package com.fr.stable.plugin;

import com.fr.stable.script.FunctionDef;

import java.util.Set;

/**
 * What the installed plugins add to the core, looked up by the tag of an extension point. With no
 * plugin installed every lookup answers "nothing": empty sets, null or the default given.
 */
public interface ExtraClassManagerProvider {

    /**
     * The objects mounted under the tag; never null.
     */
    <T> Set<T> getArray(String tagName);

    /**
     * The objects mounted under the tag, or a set of just the default when none is mounted.
     */
    <T> Set<T> getArray(String tagName, T defaultValue);

    /**
     * The object mounted under the tag that is in force, or null.
     */
    <T> T getSingle(String tagName);

    /**
     * The object mounted under the tag that is in force, or a new instance of the default class.
     */
    <T> T getSingle(String tagName, Class<? extends T> defaultClass);

    /**
     * The formula functions the plugins define.
     */
    FunctionDef[] getFunctionDef();
}
