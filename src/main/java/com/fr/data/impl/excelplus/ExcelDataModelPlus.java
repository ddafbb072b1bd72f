package com.fr.data.impl.excelplus;

import com.fr.base.Parameter;
import com.fr.data.impl.ExcelDataModel;
import com.fr.data.impl.excelplus.interruption.ExcelImportConditionScene;
import com.fr.interruption.Condition;
import com.fr.interruption.Conditions;
import com.fr.stable.monitor.MemoryHelper;

/**
 * The Excel data model that stops reading a large file when memory runs low: every 256 rows the
 * Excel import condition is given the row count and the memory alarm checks it.
 */
public class ExcelDataModelPlus extends ExcelDataModel {

    private static final long serialVersionUID = 1L;

    private static final int CHECK_MASK = 0xff;

    public ExcelDataModelPlus(String filePath, boolean needColumnName, Parameter[] parameters) {
        super(filePath, needColumnName, parameters);
    }

    @Override
    protected void afterRowRead(int rowCount) {
        if ((rowCount & CHECK_MASK) == 0) {
            Condition<Integer> condition = Conditions.get(ExcelImportConditionScene.EXCEL_IMPORT);
            condition.setMetric(rowCount);
            MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet(condition);
        }
    }
}
