/*
 * Circuit-breaker condition for the EXCELIMPORT scene that trips when the integer metric held by
 * the base class goes above 30000.
 */
package com.fr.data.impl.excelplus.interruption;

import com.fr.interruption.AbstractCondition;
import com.fr.interruption.ConditionScene;

/**
 * 断路器熔断条件
 *
 */
public class ExcelImportCondition extends AbstractCondition<Integer> {
    /**
     * The check is strict, so a metric of exactly 30000 does not trip the breaker and 30001 does.
     */
    private static final int DEFAULT = 30000;

    @Override
    public ConditionScene getScene() {
        return ExcelImportConditionScene.EXCEL_IMPORT;
    }

    /**
     * 断路器默认触发条件，当指标值超过DEFAULT时，即触发断路器
     * @return 是否熔断
     */
    @Override
    public boolean doInterrupt() {
        return metric.intValue() > DEFAULT;
    }
}
