/*
 * Lists the plugin lifecycle events, typed as Event<PluginContext> so that each event carries a
 * plugin context; Before and After names mark either side of a step.
 */
package com.fr.plugin.observer;

import com.fr.event.Event;
import com.fr.plugin.context.PluginContext;

public enum PluginEventType implements Event<PluginContext> {

    AfterInstall,

    AfterRun,
    BeforeStop,
    AfterStop,
    AfterForbid,
    AfterActive,
    AfterUpdate,
    AfterUnload,
    BeforeUnInstall,
    AfterUninstall,

    AfterInjectionsCreated,

    AfterLicenseRead,


    BeforeAllActive,
    AfterAllActive,
    BeforeAllStop,
    AfterAllStop,

}
