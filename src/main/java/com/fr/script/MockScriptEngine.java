package com.fr.script;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.SimpleBindings;
import java.io.Reader;

/**
 * The script engine used when scripts are not allowed: it runs nothing and every script gives
 * null.
 */
public class MockScriptEngine extends AbstractScriptEngine {

    @Override
    public Object eval(String script, ScriptContext context) {
        return null;
    }

    @Override
    public Object eval(Reader reader, ScriptContext context) {
        return null;
    }

    @Override
    public Bindings createBindings() {
        return new SimpleBindings();
    }

    @Override
    public ScriptEngineFactory getFactory() {
        return null;
    }
}
