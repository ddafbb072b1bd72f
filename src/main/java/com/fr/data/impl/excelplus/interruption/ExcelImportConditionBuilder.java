/*
 * Hands out a new ExcelImportCondition on each create call and is the builder type the
 * Excel-import scene points to.
 */
package com.fr.data.impl.excelplus.interruption;

import com.fr.interruption.Condition;
import com.fr.interruption.ConditionBuilder;

public class ExcelImportConditionBuilder implements ConditionBuilder<Integer> {
    @Override
    public Condition<Integer> create() {
        return new ExcelImportCondition();
    }
}
