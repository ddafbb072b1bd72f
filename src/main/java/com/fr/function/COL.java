/*
 * Reads the calculator locator's current position, or its original one when none is current, and
 * returns that position's column.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;

/**
 * COL() 返回当前列
 */
public class COL extends AbstractFunction {

    public COL() {
    }

    public Object run(Object[] args) {
        ColumnRow cr = null;
        CalculatorProvider provider = this.getCalculatorProvider();
        if (provider != null) {
            cr = provider.getLocator().getCurrent();
            if (cr == null) {
                cr = provider.getLocator().getOriginal();
            }
        }
        // The stored column is zero-based, so a stored 2 returns 3; no calculator or no position
        // gives 0.
        return cr != null ? new Integer(cr.column + 1) : new Integer(0);
    }

    public Type getType() {
        return REPORT;
    }
}
