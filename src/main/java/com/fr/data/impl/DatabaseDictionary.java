package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The display values of a key column of a database table, from its value column or a formula.
 */
public class DatabaseDictionary extends FormulaDisplayDictionary {

    private static final long serialVersionUID = 1L;

    private Connection database;
    private Table table;

    @Override
    protected TableData asTableData(Calculator calculator) {
        if (database == null || table == null) {
            return null;
        }
        return new DBTableData(database, new Select(table, null).toNormalSQLString());
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        if ("Connection".equals(reader.getTagName())) {
            database = TableDataXmlUtils.readXMLConnection(reader);
        } else if ("DBDictAttr".equals(reader.getTagName())) {
            table = new Table(reader.getAttrAsString("schema", null), reader.getAttrAsString("tableName", null));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        TableDataXmlUtils.writeXMLConnection(writer, database);
        if (table != null) {
            writer.startTAG("DBDictAttr").attr("schema", table.getSchema()).attr("tableName", table.getName()).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DatabaseDictionary && super.equals(obj)
                && ComparatorUtils.equals(database, ((DatabaseDictionary) obj).database)
                && sameTable(table, ((DatabaseDictionary) obj).table);
    }

    private static boolean sameTable(Table a, Table b) {
        return a == null ? b == null : b != null && ComparatorUtils.equals(a.getSchema(), b.getSchema())
                && ComparatorUtils.equals(a.getName(), b.getName());
    }

    @Override
    public int hashCode() {
        return keyColumnIndex;
    }
}
