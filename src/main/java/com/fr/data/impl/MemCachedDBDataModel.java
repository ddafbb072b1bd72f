package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of a query in memory, read as far as they are asked for.
 */
public final class MemCachedDBDataModel extends AbstractDBDataModel {

    private static final long serialVersionUID = 1L;

    private transient List<Object[]> rows = new ArrayList<Object[]>();
    private final transient RowListener listener = new RowListener();

    public MemCachedDBDataModel(Connection connection, String query) {
        super(connection, query);
    }

    @Override
    protected void initRowValueStatus() {
    }

    @Override
    public synchronized boolean hasRow(int rowIndex) throws TableDataException {
        if (rowIndex < rows.size()) {
            return rowIndex >= 0;
        }
        if (isCheckRowOver()) {
            return false;
        }
        try {
            listener.setTarRowIndex(rowIndex);
            iterateResultSet(listener);
        } catch (Exception e) {
            try {
                releaseConnection();
            } catch (SQLException ignore) {
                // the read failure is what is reported
            }
            setCheckRowOverState(true);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TableDataException(e.getMessage(), e);
        }
        return rowIndex < rows.size();
    }

    @Override
    public synchronized int getRowCount() throws TableDataException {
        hasRow(Integer.MAX_VALUE);
        return rows.size();
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return hasRow(rowIndex) ? rows.get(rowIndex)[columnIndex] : null;
    }

    @Override
    public synchronized void release() throws SQLException {
        rows = new ArrayList<Object[]>();
        super.release();
    }

    private class RowListener extends TarRowIndexIterateResultSetListener {

        private Object[] row;

        @Override
        protected boolean beforeGetValuesByRowIndex(int columnCount) {
            row = new Object[columnCount];
            return true;
        }

        @Override
        protected void afterGetValueByColumnRowIndex(Object value, int columnIndex) {
            row[columnIndex] = value;
        }

        @Override
        protected boolean afterGetValuesByRowIndex() {
            rows.add(row);
            return rows.size() > getTarRowIndex();
        }
    }
}
