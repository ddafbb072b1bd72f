package com.fr.data.core.define;

import com.fr.general.ComparatorUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A column of an XML data set: the name of the attribute or child element of each row node that
 * gives its values, and the type they are read as (the COLUMN_TYPE_* of XMLTableData: 0 text,
 * 1 number, 2 date, 3 boolean).
 */
public class XMLColumnNameType implements XMLable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int type;

    public XMLColumnNameType() {
    }

    public XMLColumnNameType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ColumnAttr".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
            type = reader.getAttrAsInt("type", 0);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ColumnAttr").attr("name", name).attr("type", type).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && ComparatorUtils.equals(name, ((XMLColumnNameType) obj).name)
                && type == ((XMLColumnNameType) obj).type;
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(name, type);
    }
}
