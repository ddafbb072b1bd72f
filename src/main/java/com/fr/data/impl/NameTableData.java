package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.NameReference;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A data set named in {@link DatasourceManager}, looked up each time it is used; it gives no row
 * when there is none of that name.
 */
public class NameTableData extends AbstractTableData implements NameReference {

    private static final long serialVersionUID = 1L;

    private String name;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    private TableData target() {
        TableData tableData = DatasourceManager.getProviderInstance().getTableData(name);
        return tableData == null ? TableData.EMPTY_TABLEDATA : tableData;
    }

    @Override
    public DataModel createDataModel(Calculator calculator) {
        return target().createDataModel(calculator);
    }

    @Override
    public DataModel createDataModel(Calculator calculator, int rowCount) {
        return target().createDataModel(calculator, rowCount);
    }

    @Override
    public DataModel createLimitDataModel(Calculator calculator, int limit) {
        return target().createLimitDataModel(calculator, limit);
    }

    @Override
    public ParameterProvider[] getParameters(Calculator calculator) {
        return target().getParameters(calculator);
    }

    @Override
    public DataCacheKey getDataCacheKey(Calculator calculator) {
        return target().getDataCacheKey(calculator);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(name).end();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NameTableData && ComparatorUtils.equals(name, ((NameTableData) obj).name);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(name);
    }
}
