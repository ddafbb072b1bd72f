package com.fr.base;

import com.fr.data.impl.DataCacheKey;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A data set: it builds the data model of its rows for a calculation, whose parameters it reads.
 */
public interface TableData extends XMLable {

    /**
     * The data set of no row. Its class, the first anonymous one here, is written as
     * {@code TableData$1} and read back as this object.
     */
    TableData EMPTY_TABLEDATA = new AbstractTableData() {

        private static final long serialVersionUID = 1L;

        @Override
        public DataModel createDataModel(Calculator calculator) {
            return DataModel.EMPTY_DATAMODEL;
        }

        @Override
        public ParameterProvider[] getParameters(Calculator calculator) {
            return new ParameterProvider[0];
        }

        @Override
        public void readXML(XMLableReader reader) {
        }

        @Override
        public void writeXML(XMLPrintWriter writer) {
        }
    };

    /**
     * The rows for the calculation, whose values give the parameters' (the calculator may be
     * null).
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * The rows for the calculation; the name tells which of the data set's models, where it has
     * several.
     */
    DataModel createDataModel(Calculator calculator, String name);

    /**
     * The rows for the calculation, at most {@code rowCount} of them (-1 for all; 0 for the
     * columns only).
     */
    DataModel createDataModel(Calculator calculator, int rowCount);

    /**
     * The first {@code limit} rows, read by a query that asks for no more.
     */
    DataModel createLimitDataModel(Calculator calculator, int limit);

    /**
     * The parameters that the data set takes.
     */
    ParameterProvider[] getParameters(Calculator calculator);

    /**
     * @return what tells the rows of this calculation from those of others, for caches of them;
     *         null when the data set gives none
     */
    DataCacheKey getDataCacheKey(Calculator calculator);

    /**
     * @return whether the data set's columns are named (false when they are read by position)
     */
    boolean needColumnName();
}
