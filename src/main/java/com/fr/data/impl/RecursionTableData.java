package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A tree data set over a named data set whose rows point to their parents through a mark column
 * and a parent-mark column; it reads the rows of the data set it is built on.
 */
public class RecursionTableData extends AbstractTableData {

    private static final long serialVersionUID = 1L;

    private String originalTableDataName;
    private int markFieldIndex = -1;
    private int parentMarkFieldIndex = -1;

    private TableData original() {
        TableData tableData = DatasourceManager.getProviderInstance().getTableData(originalTableDataName);
        return tableData == null ? TableData.EMPTY_TABLEDATA : tableData;
    }

    @Override
    public DataModel createDataModel(Calculator calculator) {
        return original().createDataModel(calculator);
    }

    @Override
    public ParameterProvider[] getParameters(Calculator calculator) {
        return original().getParameters(calculator);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "RecursionTableDataAttr".equals(reader.getTagName())) {
            originalTableDataName = reader.getAttrAsString("originalTableDataName", null);
            markFieldIndex = reader.getAttrAsInt("markFieldIndex", -1);
            parentMarkFieldIndex = reader.getAttrAsInt("parentmarkFieldIndex", -1);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RecursionTableDataAttr").attr("originalTableDataName", originalTableDataName)
                .attr("markFieldIndex", markFieldIndex).attr("parentmarkFieldIndex", parentMarkFieldIndex).end();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RecursionTableData
                && ComparatorUtils.equals(originalTableDataName, ((RecursionTableData) obj).originalTableDataName)
                && markFieldIndex == ((RecursionTableData) obj).markFieldIndex
                && parentMarkFieldIndex == ((RecursionTableData) obj).parentMarkFieldIndex;
    }

    @Override
    public int hashCode() {
        return markFieldIndex;
    }
}
