package com.fr.base;

import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * The data models that a calculation shares: the models of named data sets that its report
 * already read (a {@code Map<String, DataModel>} kept as the calculator's attribute
 * {@link #LIVE_DATA_MODELS}), and the creator of SQL models of the sheet run on this thread.
 */
public class SynchronizedLiveDataModelUtils {

    public static final CalculatorKey LIVE_DATA_MODELS = CalculatorKey.createKey("LiveDataModel4Share");

    private static final ThreadLocal<DataModelCreator> SHEET_EXECUTOR = new ThreadLocal<DataModelCreator>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * @return the creator of the sheet run on this thread, or null
     */
    public static DataModelCreator getSheetExecutor() {
        return SHEET_EXECUTOR.get();
    }

    /**
     * Sets the creator of the sheet run on this thread (null clears it).
     */
    public static void setSheetExecutor(DataModelCreator creator) {
        if (creator == null) {
            SHEET_EXECUTOR.remove();
        } else {
            SHEET_EXECUTOR.set(creator);
        }
    }

    /**
     * The model of the SQL, kept in memory, or on disk past the data set's most rows in memory.
     *
     * @param queryTimeout seconds, 0 for no limit
     */
    public static DataModel createDefaultDBDataModel(DBTableData tableData, String sql, int queryTimeout) {
        AbstractDBDataModel model = DBTableData.createCacheableDBResultSet(tableData.getDatabase(), sql, tableData.getMaxMemRowCount());
        model.setTimeoutSeconds(queryTimeout);
        return model;
    }

    /**
     * @return whether the calculation shares models, which it then releases itself
     */
    public static boolean liveDataModel4ShareExists(CalculatorProvider calculator) {
        return calculator != null && calculator.getAttribute(LIVE_DATA_MODELS) != null;
    }

    /**
     * @return the shared model of the data set of that name, or null
     */
    public static DataModel getSELiveDataModel4Share(Calculator calculator, String name) {
        if (calculator == null) {
            return null;
        }
        Map<?, ?> models = (Map<?, ?>) calculator.getAttribute(LIVE_DATA_MODELS);
        return models == null ? null : (DataModel) models.get(name);
    }
}
