package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The display values of a data set's key column, from its value column or a formula.
 */
public class TableDataDictionary extends FormulaDisplayDictionary {

    private static final long serialVersionUID = 1L;

    private TableData tableData;

    public TableDataDictionary() {
    }

    /**
     * @param keyColumnIndex   the key column, from 0
     * @param valueColumnIndex the value column, from 0
     */
    public TableDataDictionary(TableData tableData, int keyColumnIndex, int valueColumnIndex) {
        this.tableData = tableData;
        this.keyColumnIndex = keyColumnIndex;
        this.valueColumnIndex = valueColumnIndex;
    }

    public TableData getTableData() {
        return tableData;
    }

    @Override
    protected TableData asTableData(Calculator calculator) {
        return tableData;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
            tableData = TableDataXmlUtils.readXMLTableData(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        TableDataXmlUtils.writeXMLTableData(writer, tableData);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TableDataDictionary && super.equals(obj)
                && ComparatorUtils.equals(tableData, ((TableDataDictionary) obj).tableData);
    }

    @Override
    public int hashCode() {
        return keyColumnIndex;
    }
}
