package com.fr.stable.plugin;

import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.Service;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;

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

    /**
     * The web services the plugins add.
     */
    Service[] getServices();

    /**
     * The function processor in force; never null.
     */
    FunctionProcessor getFunctionProcessor();

    /**
     * Puts a function processor in force; null is ignored.
     */
    void setFunctionProcessor(FunctionProcessor functionProcessor);

    /**
     * The receiver a plugin sets for the action op/cmd, or null.
     */
    RequestCMDReceiver getActionCMD(String op, String cmd);

    /**
     * The receiver a plugin sets for the action op/cmd of the plugin pid, or null.
     */
    RequestCMDReceiver getActionCMD(String op, String cmd, String pid);

    /**
     * The receiver a plugin sets for the action op/cmd when it is of the class, else null.
     */
    <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, Class<T> clazz);
}
