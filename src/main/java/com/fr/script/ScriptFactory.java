/*
 * Chooses a script engine from config: a mock when Nashorn is disallowed, otherwise Nashorn or
 * another installed engine, either shared or fresh per call.
 */
package com.fr.script;

import com.fr.config.ScriptEngineSelectorConfig;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

public class ScriptFactory {

    // Lazily creates the shared engine on first access
    private static final class EngineHolder {
        /**
         * Class initialization runs this once, so the config is read only at first use and later
         * changes never reach the shared engine.
         */
        static final ScriptEngine instance = findScriptEngine();
    }

    public static ScriptEngine newSingletonScriptEngine() {
        return EngineHolder.instance;
    }

    /**
     * Each call repeats the config check and lookup.
     */
    public static ScriptEngine newScriptEngine() {
        return findScriptEngine();
    }

    private static ScriptEngine findScriptEngine() {
        if (!ScriptEngineSelectorConfig.getInstance().isNashornAllowed()) {
            return new MockScriptEngine();
        }
        ScriptEngineManager engineManager = new ScriptEngineManager();

        ScriptEngine scriptEngine = engineManager.getEngineByName("nashorn");
        if (scriptEngine == null) {
            // Without Nashorn, fall back to any engine the available factories provide
            for (ScriptEngineFactory factory : engineManager.getEngineFactories()) {
                ScriptEngine engine = factory.getScriptEngine();
                // Without a break, the last non-null engine wins; if none exists, null is
                // returned.
                if (engine != null) {
                    scriptEngine = engine;
                }
            }
        }
        return scriptEngine;
    }

}
