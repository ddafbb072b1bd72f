package com.fr.data.api;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;

/**
 * Finds the data set that a calculation names.
 */
public class TableDataAssist {

    private TableDataAssist() {
    }

    /**
     * @return the server data set of that name, or null
     */
    public static TableData getTableData(Calculator calculator, String name) {
        return name == null ? null : DatasourceManager.getProviderInstance().getTableData(name);
    }
}
