package com.fr.data;

import com.fr.base.Parameter;
import com.fr.general.data.DataModel;

/**
 * A plugin's reader of the Excel data sets, used in place of the program's own when the POI
 * library cannot serve.
 */
public interface ExcelDataModelProcessor {

    String MARK_STRING = "ExcelDataModelProcessor";

    /**
     * @param path           the file's path in the workspace, or its address
     * @param needColumnName whether the first row holds the column names
     */
    DataModel getExcelDataModel(String path, boolean needColumnName, Parameter[] parameters);
}
