/*
 * Wraps another DataModel and forwards column count, column names, row count, cell values and
 * release to it, so subclasses can add indexing on top. The wrapped model is set in the
 * constructor and can be swapped later through setDataModel; every read goes to whichever model is
 * current at the time. getMetric falls back to a new DefaultDBMetric when the wrapped model
 * reports none.
 */
package com.fr.data.index;

import com.fr.data.AbstractDataModel;
import com.fr.data.impl.measure.DefaultDBMetric;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;
import com.fr.measure.metric.DBMetric;

/**
 * 内存索引数据集
 * 将所有数据放入内存
 * 并根据一个或多个列来建立索引
 *
 */
public abstract class AbstractIndexDataModel extends AbstractDataModel implements IndexDataModel {

    private static final long serialVersionUID = -8347843291821038208L;

    protected DataModel dataModel;

    public AbstractIndexDataModel(DataModel dataModel) {
        setDataModel(dataModel);
    }

    @Override
    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    @Override
    public String getColumnName(int c) throws TableDataException {
        return dataModel.getColumnName(c);
    }

    @Override
    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    @Override
    public Object getValueAt(int row, int col) throws TableDataException {
        return dataModel.getValueAt(row, col);
    }

    @Override
    public void release() throws Exception {
        // Releasing this model releases the wrapped one too, so the wrapped model should not be
        // used afterwards.
        dataModel.release();
    }

    @Override
    public DBMetric getMetric() {
        // The fallback metric is a fresh instance on each call, so values recorded on it are not
        // kept between calls.
        return dataModel.getMetric() != null ? dataModel.getMetric() : new DefaultDBMetric();
    }
}
