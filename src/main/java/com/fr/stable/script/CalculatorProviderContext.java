package com.fr.stable.script;

import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;

/**
 * Engine-wide helpers: the converter from results to values, and a calculator for callers that
 * have none.
 */
public class CalculatorProviderContext {

    /**
     * null becomes {@link Primitive#NULL}; a formula object gives its stored result.
     */
    private static final ValueConverter DEFAULT_CONVERTER = new ValueConverter() {
        @Override
        public Object result2Value(Object result) {
            if (result instanceof FormulaProvider) {
                result = ((FormulaProvider) result).getResult();
            }
            return result == null ? Primitive.NULL : result;
        }
    };

    public static ValueConverter getValueConverter() {
        return DEFAULT_CONVERTER;
    }

    /**
     * The calculator kept for the current thread (created on first use, dropped by
     * {@link Calculator#clearThreadSavedParameter()}).
     */
    public static CalculatorProvider getCalculatorProvider() {
        return Calculator.getThreadSavedCalculator();
    }
}
