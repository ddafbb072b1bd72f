package com.fr.base;

import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.AutoChangeLineAndDrawProcess;
import com.fr.stable.plugin.ExtraClassManagerProvider;

/**
 * Finds the plugin that takes over line breaking and text drawing, if one is registered.
 */
public class AutoChangeLineAndDrawManager {

    private AutoChangeLineAndDrawManager() {
    }

    /**
     * The registered process, or null: the built-in breaking and drawing are used then.
     */
    public static AutoChangeLineAndDrawProcess getProcess() {
        ExtraClassManagerProvider extra = PluginModule.getAgent(PluginModule.ExtraCore);
        return extra == null ? null : extra.<AutoChangeLineAndDrawProcess>getSingle(AutoChangeLineAndDrawProcess.MARK_STRING);
    }
}
