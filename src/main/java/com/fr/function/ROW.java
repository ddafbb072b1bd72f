/*
 * Returns the one-based row of the cell being calculated, read from the calculator's locator. The
 * current position is used, or the original one when current is null. With no provider or no
 * position the result is 0.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.script.UnStable;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

public class ROW extends AbstractFunction implements UnStable{


    public Object run(final Object[] arguments) {
        ColumnRow cr = null;
        CalculatorProvider provider = getCalculatorProvider();
        if (provider != null) {
            cr = provider.getLocator().getCurrent();
            if (cr == null) {// 如果单元格宣告，且自定义中没有，使用宣告中的值
                cr = provider.getLocator().getOriginal();
            }
        }
        // The +1 turns the row index into a one-based number, so an index of 0 yields 1; 0 is left
        // to mean that no position was found.
        return cr != null ? new Integer(cr.getRow() + 1) : new Integer(0);
    }


    public Function.Type getType() {
        return Function.REPORT;
    }
}
