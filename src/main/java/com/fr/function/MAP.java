/*
 * Looks a key up in a named dataset and returns the mapped value, or the key itself when nothing
 * matches. The dataset model is opened only to turn optional column arguments into zero-based
 * indices, and it is released afterwards when no shared live model exists. The lookup itself goes
 * through a TableDataDictionary cached on the calculator per dataset name and column pair, so
 * repeated calls with the same arguments reuse one dictionary.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TableDataDictionaryCacheMap;
import com.fr.general.data.DataModel;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class MAP extends AbstractFunction {

    @Override
    public Object run(Object[] values) {
        // Fewer than two arguments yield an error name; when the column arguments are omitted,
        // both the key and the value index default to 0.
        if (values.length < 2) {
            return Primitive.ERROR_NAME;
        }

        //需要替换的值
        Object key = values[0];
        //数据集名称
        String dataId = Utils.objectToString(values[1]);
        Calculator c = (Calculator) getCalculatorProvider();

        // link is true only when no shared live data model exists for this calculator, and only
        // then is the model fetched here released in the finally block.
        boolean link = !SynchronizedLiveDataModelUtils.liveDataModel4ShareExists(c);
        DataModel tableData = BaseUtils.getDataModelFromTableDataName(c, dataId);
        if (tableData == null) {
            // A missing dataset falls back to the empty model, so the column lookups below never
            // receive null.
            tableData = DataModel.EMPTY_DATAMODEL;
        }
        int keyIndex = 0;
        int valueIndex = 0;
        try {

            if (values.length > 2) {
                keyIndex = updateKeyIndex(values[2], tableData, keyIndex);
            }
            if (values.length > 3) {
                valueIndex = updateValueIndex(values, tableData, valueIndex);
            }
        } finally {
            if (link) {
                try {
                    tableData.release();
                } catch (Exception e) {
                    log(e.getMessage(), e);
                }
            }
        }
        TableDataDictionaryCacheMap cacheMap = (TableDataDictionaryCacheMap) c.getAttribute(TableDataDictionaryCacheMap.KEY);
        if (cacheMap == null) {
            cacheMap = new TableDataDictionaryCacheMap();
            c.setAttribute(TableDataDictionaryCacheMap.KEY, cacheMap);
        }
        // The cache key combines the dataset name, key index and value index. For example, MAP(k,
        // "ds", 2, 3) uses the key (ds, 1, 2), because integer column arguments are one-based.
        Dictionary dictionary = (Dictionary) cacheMap.computeIfAbsent(new TableDataDictionaryCacheMap.Key(dataId, keyIndex, valueIndex),
                k -> new TableDataDictionary(new NameTableData(k.getDsName()), k.getKeyColumnIndex(), k.getValueColumnIndex()));
        Object res = dictionary.get(key, c);
        // A null lookup result returns the original key, so unmapped values pass through
        // unchanged.
        return res != null ? res : key;
    }

    /**
     * Same rule as updateKeyIndex, applied to the fourth argument.
     */
    private int updateValueIndex(Object[] values, DataModel tableData, int valueIndex) {
        if (values[3] instanceof String) {
            valueIndex = DataCoreUtils.getColumnIndics(tableData, new String[]{values[3].toString()})[0];
        } else if (values[3] instanceof Integer) {
            valueIndex = Utils.objectToNumber(values[3], false).intValue() - 1;
        }
        return valueIndex;
    }

    /**
     * A String names a column resolved through the dataset. An Integer is a one-based position
     * made zero-based, so 3 becomes 2. Any other type, such as a Double, keeps the passed default.
     */
    private int updateKeyIndex(Object value, DataModel tableData, int keyIndex) {
        if (value instanceof String) {
            keyIndex = DataCoreUtils.getColumnIndics(tableData, new String[]{value.toString()})[0];
        } else if (value instanceof Integer) {
            keyIndex = Utils.objectToNumber(value, false).intValue() - 1;
        }
        return keyIndex;
    }

    @Override
    public Function.Type getType() {
        return REPORT;
    }
}
