package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.stable.AssistUtils;
import com.fr.stable.script.CalculatorKey;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The dictionaries that a calculation made of named data sets, kept as the calculator's attribute
 * {@link #KEY} so that each is built once per calculation.
 */
public class TableDataDictionaryCacheMap extends ConcurrentHashMap<TableDataDictionaryCacheMap.Key, Dictionary> {

    private static final long serialVersionUID = 1L;

    public static final CalculatorKey KEY = CalculatorKey.createKey("TableDataDictionaryCacheMap");

    /**
     * A data set name with its key and value columns.
     */
    public static class Key {

        private final String dsName;
        private final int keyColumnIndex;
        private final int valueColumnIndex;

        public Key(String dsName, int keyColumnIndex, int valueColumnIndex) {
            this.dsName = dsName;
            this.keyColumnIndex = keyColumnIndex;
            this.valueColumnIndex = valueColumnIndex;
        }

        public String getDsName() {
            return dsName;
        }

        public int getKeyColumnIndex() {
            return keyColumnIndex;
        }

        public int getValueColumnIndex() {
            return valueColumnIndex;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Key && AssistUtils.equals(dsName, ((Key) obj).dsName)
                    && keyColumnIndex == ((Key) obj).keyColumnIndex && valueColumnIndex == ((Key) obj).valueColumnIndex;
        }

        @Override
        public int hashCode() {
            return AssistUtils.hashCode(dsName, keyColumnIndex, valueColumnIndex);
        }
    }
}
