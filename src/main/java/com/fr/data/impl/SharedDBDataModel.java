package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

/**
 * A data set's view of a database model that several data sets share: the model is released when
 * the last view is.
 */
public class SharedDBDataModel extends AbstractDataModel {

    private static final long serialVersionUID = 1L;

    private final AbstractDBDataModel model;

    public SharedDBDataModel(AbstractDBDataModel model) {
        this.model = model;
        model.register(this);
    }

    @Override
    public int getColumnCount() throws TableDataException {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        return model.getColumnName(columnIndex);
    }

    @Override
    public boolean hasRow(int rowIndex) throws TableDataException {
        return model.hasRow(rowIndex);
    }

    @Override
    public int getRowCount() throws TableDataException {
        return model.getRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return model.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void release() throws Exception {
        model.unRegister(this);
        model.tryDestroy();
    }
}
