package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Whether formulas may run JavaScript on the Nashorn engine. Allowed by default; when switched
 * off, {@link com.fr.script.ScriptFactory} hands out an engine that runs nothing.
 */
public class ScriptEngineSelectorConfig extends DefaultConfiguration {

    private static volatile ScriptEngineSelectorConfig instance;

    @Identifier("nashornAllowed")
    private Conf<Boolean> nashornAllowed = Holders.simple(true);

    public static ScriptEngineSelectorConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ScriptEngineSelectorConfig.class);
        }
        return instance;
    }

    public boolean isNashornAllowed() {
        return nashornAllowed.get();
    }
}
