/*
 * Caches rows of a query result in a MappedByteBufferTable instead of holding them on the heap.
 * Rows are read lazily: hasRow sets a target row on the listener and iterates the result set,
 * which appends each value to the table until the row count passes the target. getValueAt and
 * getRowCount go through hasRow, and release clears the table before releasing the base model. The
 * public methods shown are synchronized around the shared table and listener.
 */
package com.fr.data.impl;

import com.fr.cache.list.MappedByteBufferTable;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.restriction.MemoryAlarmException;

import java.sql.SQLException;

/**
 * 采用缓存文件进行存储
 */
public final class DiskCacheDBDataModel extends AbstractDBDataModel {
    /**
     * Created lazily with one column per result column; stays null if creation fails.
     */
    private transient MappedByteBufferTable mappedByteBuffer_table = null;
    private DiskCacheIterateResultSetListener iListener = new DiskCacheIterateResultSetListener();

    public DiskCacheDBDataModel(Connection connection, String query) {
        super(connection, query);
    }

    /**
     * 初始化行值
     */
    @Override
    protected void initRowValueStatus() {
        try {
            mappedByteBuffer_table = new MappedByteBufferTable(getColumnCount());
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 检查数据对应行号是否存在值
     *
     * @return 是, 返回true, 否则返回false
     */
    @Override
    public synchronized boolean hasRow(int rowIndex) throws TableDataException {
        // Rows already in the table are answered without touching the result set.
        if (mappedByteBuffer_table != null
                && mappedByteBuffer_table.columnCount() > 0
                && mappedByteBuffer_table.rowCount() > rowIndex) {
            return true;
        }
        // Once the result set is exhausted or a read has failed, rows not in the table are
        // reported missing.
        if (isCheckRowOver()) {
            return false;
        }
        try {
            // The listener keeps the target row index across calls, so each call reads only up to
            // the row it needs.
            iListener.setTarRowIndex(rowIndex);
            iterateResultSet(iListener);
        } catch (Exception e) {
            try {
                // On failure the connection is released and the model marked finished, so later
                // calls do not retry the read.
                releaseConnection();
            } catch (Exception ex) {
                FineLoggerFactory.getLogger().error("Error happens while releaseConnection");
            }
            setCheckRowOverState(true);
            // MemoryAlarmException is rethrown unchanged; other exceptions are wrapped in
            // TableDataException.
            if (e instanceof MemoryAlarmException) {
                throw (MemoryAlarmException) e;
            }
            throw new TableDataException(e.getMessage(), e);
        }
        // With target 5 and a result of only 3 rows, cur_rowcount ends at 3 and the answer is
        // false.
        return iListener.cur_rowcount > rowIndex;
    }

    private class DiskCacheIterateResultSetListener extends
            TarRowIndexIterateResultSetListener {
        private int cur_rowcount;

        @Override
        protected void init() {
            // Resumes counting from the rows already cached, so a later call continues where the
            // previous read stopped.
            if (mappedByteBuffer_table == null) {
                initRowValueStatus();
            }
            cur_rowcount = mappedByteBuffer_table.rowCount();
        }

        @Override
        protected boolean beforeGetValuesByRowIndex(int iRowIndex) {
            return true;
        }

        @Override
        protected void afterGetValueByColumnRowIndex(Object value, int rowIndex)
                throws TableDataException {
            mappedByteBuffer_table.addValueAt(rowIndex, value);
        }

        @Override
        protected void exceptionOnGetValueByColumnRowIndex(int rowIndex) {
            // A value that fails to read is stored as null, keeping later values in their columns.
            mappedByteBuffer_table.addValueAt(rowIndex, null);
        }

        @Override
        protected boolean afterGetValuesByRowIndex() throws TableDataException {
            cur_rowcount++;
            // Reports true once the count passes the target; with target 4 that happens after the
            // fifth row.
            return cur_rowcount > this.getTarRowIndex();
        }

        @Override
        protected void afterIterator() {

        }
    }

    /**
     * 返回存在的数据个数
     *
     * @return 不返回-1
     */
    public synchronized int getRowCount() throws TableDataException {
        if (mappedByteBuffer_table == null || !isCheckRowOver()) {
            // Asking for Integer.MAX_VALUE reads the rest of the result set into the cache, also
            // after some rows were read already.
            hasRow(Integer.MAX_VALUE);
        }
        // The table's row count after a full read.
        return mappedByteBuffer_table.rowCount();
    }

    /*
     * 得到数据模型的列对应的值
     */
    public synchronized Object getValueAt(int rowIndex, int columnIndex)
            throws TableDataException {
        // Rows beyond the result return null; the table takes the column index first.
        return hasRow(rowIndex) ? mappedByteBuffer_table.getValueAt(columnIndex,
                rowIndex) : null;
    }

    /**
     * 释放DataModel占用的资源
     *
     * @throws java.sql.SQLException 释放异常
     */
    public synchronized void release() throws SQLException {
        if (mappedByteBuffer_table != null) {
            // Clears the cached values before the base class releases its resources.
            mappedByteBuffer_table.clear();
        }
        super.release();
    }
}
