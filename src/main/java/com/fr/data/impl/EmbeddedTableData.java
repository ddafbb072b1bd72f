package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.general.data.DataModel;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A data set that holds its rows itself, written in its XML.
 */
public class EmbeddedTableData extends AbstractTableData {

    private static final long serialVersionUID = 1L;

    private List<String> columnNames = new ArrayList<String>();
    private List<Object[]> rows = new ArrayList<Object[]>();

    public void addColumn(String name) {
        columnNames.add(name);
    }

    public void addRow(Object... values) {
        rows.add(Arrays.copyOf(values, columnNames.size()));
    }

    @Override
    public DataModel createDataModel(Calculator calculator) {
        final List<String> names = new ArrayList<String>(columnNames);
        final List<Object[]> data = new ArrayList<Object[]>(rows);
        return new AbstractDataModel() {
            @Override
            public int getColumnCount() {
                return names.size();
            }

            @Override
            public String getColumnName(int columnIndex) {
                return names.get(columnIndex);
            }

            @Override
            public int getRowCount() {
                return data.size();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return data.get(rowIndex)[columnIndex];
            }

            @Override
            public void release() {
            }
        };
    }

    @Override
    public ParameterProvider[] getParameters(Calculator calculator) {
        return new ParameterProvider[0];
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("ColumnNames".equals(reader.getTagName())) {
            columnNames = new ArrayList<String>();
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "Name".equals(r.getTagName())) {
                    columnNames.add(r.getElementValue());
                }
            });
        } else if ("Row".equals(reader.getTagName())) {
            final List<Object> values = new ArrayList<Object>();
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "O".equals(r.getTagName())) {
                    values.add(GeneralXMLTools.readObject(r));
                }
            });
            addRow(values.toArray());
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ColumnNames");
        for (String name : columnNames) {
            writer.startTAG("Name").textNode(name).end();
        }
        writer.end();
        for (Object[] row : rows) {
            writer.startTAG("Row");
            for (Object value : row) {
                GeneralXMLTools.writeObject(writer, value);
            }
            writer.end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData clone = (EmbeddedTableData) super.clone();
        clone.columnNames = new ArrayList<String>(columnNames);
        clone.rows = new ArrayList<Object[]>(rows);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EmbeddedTableData && columnNames.equals(((EmbeddedTableData) obj).columnNames)
                && ComparatorUtils.equals(rows.toArray(), ((EmbeddedTableData) obj).rows.toArray());
    }

    @Override
    public int hashCode() {
        return columnNames.hashCode();
    }
}
