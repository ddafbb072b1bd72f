package com.fr.general.data;

import com.fr.measure.metric.DBMetric;

/**
 * A table of values read from a data set: named columns and rows, both counted from 0.
 */
public interface DataModel {

    /**
     * A model with no column and no row.
     */
    DataModel EMPTY_DATAMODEL = new DataModel() {

        @Override
        public int getColumnCount() {
            return 0;
        }

        @Override
        public int getColumnIndex(String name) {
            return Integer.MIN_VALUE;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return null;
        }

        @Override
        public boolean hasRow(int rowIndex) {
            return false;
        }

        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }

        @Override
        public void release() {
        }

        @Override
        public DBMetric getMetric() {
            return DBMetric.EMPTY_METER;
        }
    };

    int getColumnCount() throws TableDataException;

    /**
     * @return the index of the column of that name (letter case ignored), or Integer.MIN_VALUE
     *         when there is none
     */
    int getColumnIndex(String name) throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    /**
     * @return whether the model has a row at that index, reading rows as far as needed
     */
    boolean hasRow(int rowIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * Frees what the model holds (connections, cached rows).
     */
    void release() throws Exception;

    /**
     * @return what was measured while the model was read
     */
    DBMetric getMetric();
}
