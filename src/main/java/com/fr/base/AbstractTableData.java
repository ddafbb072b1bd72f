package com.fr.base;

import com.fr.config.utils.UniqueKey;
import com.fr.data.impl.DataCacheKey;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * Base of the data sets: each model form comes down to {@link #createDataModel(Calculator)}. Data
 * sets keep their settings in holder fields, so that a configuration stores them.
 */
public abstract class AbstractTableData extends UniqueKey implements TableData {

    private static final long serialVersionUID = 1L;

    @Override
    public DataModel createDataModel(Calculator calculator, String name) {
        return createDataModel(calculator);
    }

    @Override
    public DataModel createDataModel(Calculator calculator, int rowCount) {
        return createDataModel(calculator);
    }

    @Override
    public DataModel createLimitDataModel(Calculator calculator, int limit) {
        return createDataModel(calculator, limit);
    }

    @Override
    public DataCacheKey getDataCacheKey(Calculator calculator) {
        return null;
    }

    @Override
    public boolean needColumnName() {
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
