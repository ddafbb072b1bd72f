package com.fr.script;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

/**
 * Base of the functions run by the formula engine: the engine hands each call a calculator
 * before it calls {@link #evalExpression}.
 */
public abstract class CalculatorEmbeddedFunction implements Function {

    private CalculatorProvider calculatorProvider;

    /**
     * The calculator running this call; null when the function is used outside the engine.
     */
    public CalculatorProvider getCalculatorProvider() {
        return calculatorProvider;
    }

    public void setCalculator(CalculatorProvider calculatorProvider) {
        this.calculatorProvider = calculatorProvider;
    }

    /**
     * @deprecated use {@link #getCalculatorProvider()} instead
     */
    @Deprecated
    public Calculator getCalculator() {
        return (Calculator) calculatorProvider;
    }

    /**
     * {@link #OTHER} unless the function says otherwise.
     */
    @Override
    public Type getType() {
        return OTHER;
    }

    /**
     * @deprecated names are no longer kept on functions
     */
    @Override
    @Deprecated
    public String getCN() {
        return "";
    }

    /**
     * @deprecated names are no longer kept on functions
     */
    @Override
    @Deprecated
    public String getEN() {
        return "";
    }

    protected void log(String message) {
        FineLoggerFactory.getLogger().warn(message);
    }

    protected void log(String message, Throwable e) {
        FineLoggerFactory.getLogger().error(message, e);
    }

    /**
     * The function's formula name.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
