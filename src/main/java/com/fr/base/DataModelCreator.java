package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * Makes the models of SQL data sets while a report sheet is run, in place of the default ones.
 */
public interface DataModelCreator {

    DataModel createDBDataModel(DBTableData tableData, String sql);
}
