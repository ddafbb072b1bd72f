package com.fr.data;

import com.fr.data.impl.IterateResultSetListeners;
import com.fr.data.impl.measure.DefaultDBMetric;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.measure.metric.DBMetric;

import java.io.Serializable;

/**
 * Base of the data models: a metric of its own, rows tested against the row count and columns
 * found by name. The listeners that database models iterate their results with come from
 * {@link IterateResultSetListeners}.
 */
public abstract class AbstractDataModel implements DataModel, IterateResultSetListeners, Serializable {

    private static final long serialVersionUID = 1L;

    private final DBMetric metric = new DefaultDBMetric();

    @Override
    public DBMetric getMetric() {
        return metric;
    }

    @Override
    public boolean hasRow(int rowIndex) throws TableDataException {
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    @Override
    public int getColumnIndex(String name) throws TableDataException {
        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            if (ComparatorUtils.tableDataColumnNameEquals(getColumnName(i), name)) {
                return i;
            }
        }
        return Integer.MIN_VALUE;
    }
}
