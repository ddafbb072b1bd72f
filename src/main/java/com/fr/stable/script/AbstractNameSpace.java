package com.fr.stable.script;

/**
 * A name space that knows nothing by default; subclasses override what they provide.
 */
public abstract class AbstractNameSpace implements NameSpace {

    @Override
    public Object getVariable(Object varName, CalculatorProvider calculator) {
        return null;
    }

    @Override
    public Function getMethod(Object methodName, CalculatorProvider calculator) {
        return null;
    }
}
