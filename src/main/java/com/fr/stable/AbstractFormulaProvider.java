package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;

/**
 * Base of the formula values: evaluation through a calculator and a shallow clone.
 */
public abstract class AbstractFormulaProvider implements FormulaProvider, FCloneable {

    @Override
    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        CalculatorProvider c = calculator == null ? CalculatorProviderContext.getCalculatorProvider() : calculator;
        return c.evalValue(this);
    }

    /**
     * "Formula"; other kinds of formula override it.
     */
    @Override
    public String getXmlTag() {
        return "Formula";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
