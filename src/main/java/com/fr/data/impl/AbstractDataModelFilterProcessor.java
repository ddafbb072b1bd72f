/*
 * Narrows a list of row indices by using the index of an `IndexDataModel` when the filter
 * condition is an equality comparison. `getFilterRowsByIndex` calls `getRowsByIndex`, which looks
 * up rows for one key or for each key of an `FArray` and merges them through the `ArrayAdapter`
 * and `SetAdapter` pair, or through a row flag table for long key lists. The result is intersected
 * with the incoming rows unless those already cover the whole model. The `emptyFlag` field is
 * reset on each call and set once a lookup completes. It lets an empty index result be returned
 * instead of falling back to the unfiltered rows.
 */
package com.fr.data.impl;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.helper.IntListUtils;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;
import com.fr.stable.script.CalculatorProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

@API(level = 1)
public abstract class AbstractDataModelFilterProcessor extends AbstractProvider implements DataModelFilterProcessor {

    /**
     * An index is used only when the incoming rows are the whole model or number more than this,
     * so short lists are filtered without an index.
     */
    private static final int INDEX_FILTER_THRESHOLD = 5;

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    /**
     * Reset at the start of each `getFilterRowsByIndex` call, and read after the lookup in that
     * same call.
     */
    private boolean emptyFlag;//索引过滤是否已完成，为true时即使过滤出0条记录也直接返回

    @Override
    public int[] getFilterRowsByIndex(Condition condition, DataModel dataModel, int[] rows, CalculatorProvider calculator) {
        //重置索引过滤完成标记
        emptyFlag = false;
        int[] rowCache = null;
        if (condition != null && dataModel instanceof IndexDataModel) {
            try {
                rowCache = getRowsByIndex(condition, (IndexDataModel) dataModel, rows, calculator);
            } catch (TableDataException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            if (rowCache != null && rowCache.length > 0) {
                return rowCache;
            }
            //如果条件过滤是0那么 直接返回
            if (emptyFlag){
            return rowCache;
            }
        }

        return rows;
    }

    /**
     * 保存已筛选出的数组rows的适配器
     */
    private interface Adapter {

        /**
         * 加入新筛选出的rows，返回合并后的适配器
         *
         * @param adapter 新筛选出的rows
         */
        Adapter add(ArrayAdapter adapter);

        /**
         * 按照设置的格式保存数据，并返回
         */
        int[] toArray();
    }


    /**
     * 初始rows为int[]
     */
    private class ArrayAdapter implements Adapter {

        /**
         * Null until the first add, which makes the first add just adopt the new adapter.
         */
        private int[] rows;

        ArrayAdapter() {

        }

        ArrayAdapter(int[] rows) {
            this.rows = rows;
        }


        @Override
        public int[] toArray() {
            return rows;
        }


        /**
         * 合并2个int[]，当前rows为空时直接返回新的适配器。
         *
         * @param myAdapter 新的key值经过Index过滤出来的int[]
         * @return 合并后的适配器。
         */
        @Override
        public Adapter add(ArrayAdapter myAdapter) {
            // A single key's rows pass through without copying; only a second key switches to a
            // set-based merge.
            if (this.rows == null) {
                return myAdapter;
            }
            // For example, `[3,7]` followed by `[1,3]` becomes the set `{3,7,1}`, which `toArray`
            // returns as `[1,3,7]`.
            SetAdapter merged = new SetAdapter();
            merged.add(this);
            merged.add(myAdapter);
            return merged;
        }
    }

    /**
     * 初始rows为SetAdapter
     */
    private class SetAdapter implements Adapter {

        /**
         * The set removes rows matched by more than one key; insertion order does not matter,
         * because `toArray` sorts the result.
         */
        Set<Integer> retRowsSet = new LinkedHashSet<Integer>();

        /**
         * 将新的int[]并入已有的行集合。
         *
         * @param myAdapter 新的key值经过Index过滤出来的int[]
         * @return 当前适配器。
         */
        @Override
        public Adapter add(ArrayAdapter myAdapter) {
            Collections.addAll(retRowsSet, ArrayUtils.toObject(myAdapter.toArray()));
            return this;
        }


        @Override
        public int[] toArray() {
            int[] retRows = ArrayUtils.toPrimitive(retRowsSet.toArray(new Integer[retRowsSet.size()]));
            Arrays.sort(retRows);
            return retRows;
        }
    }


    private int[] getRowsByIndex(Condition condition, IndexDataModel dataModel, int[] filterRows, CalculatorProvider calculator)
            throws TableDataException {

        // A null row list means there is nothing to narrow, and the caller then keeps its original
        // argument.
        if (filterRows == null) {
            return null;
        }

        if (condition instanceof CommonCondition) {
            CommonCondition comp = (CommonCondition) condition;
            // For example, with a 100-row model, a 3-row input is neither the full model nor
            // longer than 5, so no index lookup is made and null is returned.
            if (comp.getCompare().getOp() == 0
                    && (filterRows.length == dataModel.getRowCount()
                    || filterRows.length > INDEX_FILTER_THRESHOLD)) { // 只对相等做优化 and 主索引集1个全部数据筛选出来、或者非全部数据但长度大于阀值
                Object key = comp.resolveRightValueOfCompare(calculator).getValue();
                // A right-hand value of `NOFILTER` keeps the incoming rows as they are.
                if (key == Primitive.NOFILTER) {
                    return filterRows;
                }
                int columnIndex = comp.findColumIndexInDataModel(dataModel);

                // A column that cannot be found in the model falls through to the null result
                // below.
                if (columnIndex >= 0) {
                    int[] indexRows = getRowsByIndex(dataModel, key, columnIndex);
                    /*
                     *索引集主数组
                     */
                    if (indexRows == null) {
                        return null;
                    } else if (filterRows.length == dataModel.getRowCount()) {//如果做索引的数组是全部数据，即原始TD数据，返回该索引后的数组即可
                        return indexRows;
                    } else { // 否则返回筛选集和索引集的交集
                        return IntListUtils.retainOrderedList(indexRows, filterRows);
                    }
                }
            }
        }
        //不满足索引过滤条件时返回null
        return null;
    }

    /**
     * 根据过滤条件通过索引取出行，过滤条件可能是单个值，也可能是FArray（比如比较符是in）。
     * 如果FArray的元素多于128个，改用getRowsByIndex4FArray去重。
     *
     * @param indexDataModel 主索引数据集
     * @param array          过滤条件，FArray或单个值
     * @param columnIndex    索引列
     * @return 过滤出来的Rows
     */
    private int[] getRowsByIndex(IndexDataModel indexDataModel, Object array, int columnIndex) {
        Adapter adapter = new ArrayAdapter();
        Object previousKey = null;
        try {
            if (array instanceof FArray) {
                if (((FArray) array).length() == 0) {
                    return null;
                }
                // More than 128 keys switch to the flag-table method, which removes duplicates in
                // one pass over the row range.
                if (((FArray) array).length() > GROUP_LINE) {
                    return getRowsByIndex4FArray(indexDataModel, (FArray) array, columnIndex);
                }
                for (int i = 0; i < ((FArray) array).length(); i++) {
                    Object key = ((FArray) array).elementAt(i);
                    // Only a key equal to the one just before it is skipped. Keys `[a,a,b]` look
                    // up a once, while `[a,b,a]` look it up twice and rely on the set to drop the
                    // repeated rows.
                    if (i > 0 && Objects.equals(key, previousKey)) {
                        continue;
                    }
                    int[] indexRows = indexDataModel.getAllRowByKey(key, columnIndex);
                    adapter = adapter.add(new ArrayAdapter(indexRows));
                    previousKey = key;
                }
                // Set only after every key has been looked up, so an exception part-way leaves the
                // flag as it was.
                emptyFlag = true;
            } else {
                if (array == null) {
                    return null;
                }
                int[] indexRows = indexDataModel.getAllRowByKey(array, columnIndex);
                adapter = adapter.add(new ArrayAdapter(indexRows));
                emptyFlag = true;
            }

        } catch (Exception e) {
            //忽略取值异常
        }
        // After a swallowed exception, this returns whatever rows were merged before the failure,
        // or null if none were.
        return adapter.toArray();
    }

    /**
     * 去重
     *
     * @param indexDataModel 主索引数据集
     * @param array          过滤条件，只有farray
     * @param columnIndex    索引列
     * @return 过滤出来的Rows
     */
    private int[] getRowsByIndex4FArray(IndexDataModel indexDataModel, FArray array, int columnIndex) throws TableDataException {
        // One flag per model row, so every row returned by the index must lie in `[0, rowCount)`.
        boolean[] rowFlags = new boolean[indexDataModel.getRowCount()];
        int total = 0;
        for (int i = 0; i < array.length(); i++) {
            Object key = array.elementAt(i);
            int[] rows = indexDataModel.getAllRowByKey(key, columnIndex);
            for (int row : rows) {
                // `total` counts a row only the first time it is marked. Keys matching rows
                // `{2,5}` and `{5,9}` give a total of 3.
                if (!rowFlags[row]) {
                    total++;
                }
                rowFlags[row] = true;
            }
        }
        int[] returnRows = new int[total];
        int pointer = 0;
        // Scanning the flags in index order yields rows already sorted ascending, with no separate
        // sort.
        for (int j = 0; j < rowFlags.length; j++) {
            if (rowFlags[j]) {
                returnRows[pointer++] = j;
            }
        }
        emptyFlag = true;
        return returnRows;
    }

    /**
     * Key-count limit above which `getRowsByIndex4FArray` is used instead of the adapter merge.
     */
    private static final int GROUP_LINE = 128;//分组界限

}
