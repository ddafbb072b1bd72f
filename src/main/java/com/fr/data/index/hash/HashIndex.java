/*
 * Builds a hash index over one column of a DataModel, mapping each key from DeduceIndexKeyFactory
 * to an Entry holding the rows that produced it. Lookups build a key from the searched value in
 * the same way, so the search value is normalized like the column's cells. buildIndex must run
 * before search or searchAll, and only the two-argument constructor creates the factory.
 */
package com.fr.data.index.hash;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexException;

/**
 * 基于哈希表的实现，使会自推断数据类型
 * 例如 日期类型 以getTime的值来表示
 *
 */
public class HashIndex extends AbstractHashIndex {
    protected DeduceIndexKeyFactory factory;

    /**
     * Construct a HashIndex
     */
    public HashIndex() {
        super();
    }

    /**
     * Construct a HashIndex
     * @param column 根据哪一列来建立索引
     * @param dataModel 需要索引的TableData
     */
    public HashIndex(DataModel dataModel, int column) {
        super(dataModel, column);
        factory = DeduceIndexKeyFactory.create(dataModel);
    }

    @Override
    public void buildIndex() throws IndexException {
        try {
            int rc = dataModel.getRowCount();

            for (int i = 0; i < rc; i++) {
                Object obj = dataModel.getValueAt(i, column);
                // Keys go through the factory's per-column type cache, so the first non-empty rows
                // decide how later rows in the column are normalized.
                IndexKey key = factory.createKey(column, obj);
                // The Entry keeps the first value seen for its key; rows are appended in ascending
                // order as the loop runs.
                indexes.computeIfAbsent(key, o -> new Entry(obj)).addRow(i);
            }

        } catch (IllegalArgumentException | TableDataException e) {
            throw new IndexException(e.getMessage(), e);
        }
    }

    /**
     * 根据参数search 来查找TableData中相应行
     * 若找到，则返回行数
     * 若找不到，则返回-1
     * 若有多行，则返回第一个
     * @param search 有待查找的值
     * @return 行数（从0开始）若找不到，则返回-1
     */
    @Override
    public int search(Object search) {
        // The search value passes through the same type cache, so a search can also set the type
        // of a column that is still Others.
        IndexKey key = factory.createKey(column, search);
        Entry entry = indexes.get(key);
        if (entry != null) {
            // Rows were added in ascending order, so the first element is the lowest row with this
            // key.
            return entry.row.get(0);
        }
        return -1;
    }

    /**
     * 根据参数search 来查找TableData中所有相关行
     * 以int[]返回其所有对应行
     * 若找不到，返回长度为0的int[]
     * @param search 有待查找的值
     * @return 行数（从0开始）若找不到，则返回长度为0的int[]
     */
    @Override
    public int[] searchAll(Object search) {
        IndexKey key = factory.createKey(column, search);
        Entry entry = indexes.get(key);
        if (entry == null) {
            return new int[0];
        }
        return entry.getIndex();
    }
}
