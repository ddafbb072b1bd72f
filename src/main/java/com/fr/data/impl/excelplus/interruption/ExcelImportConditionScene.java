/*
 * Defines the Excel-import condition scene, marked EXCELIMPORT, whose conditions come from
 * ExcelImportConditionBuilder; ExcelImportCondition.getScene returns the shared EXCEL_IMPORT
 * instance.
 */
package com.fr.data.impl.excelplus.interruption;

import com.fr.interruption.AbstractConditionScene;
import com.fr.interruption.ConditionBuilder;

public class ExcelImportConditionScene extends AbstractConditionScene {

    public static final ExcelImportConditionScene EXCEL_IMPORT = new ExcelImportConditionScene();

    @Override
    public String mark() {
        return "EXCELIMPORT";
    }

    @Override
    public <T extends ConditionBuilder> Class<T> getBuilderType() {
        // The cast is unchecked, so the caller's chosen T is not verified against the builder
        // class.
        return (Class<T>) ExcelImportConditionBuilder.class;
    }
}
