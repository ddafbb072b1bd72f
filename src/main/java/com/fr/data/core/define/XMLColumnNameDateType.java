package com.fr.data.core.define;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A date column of an XML data set, with the pattern its texts are read by.
 */
public class XMLColumnNameDateType extends XMLColumnNameType {

    private static final long serialVersionUID = 1L;

    /**
     * The date type of XMLTableData.
     */
    private static final int DATE = 2;

    private String format = "yyyy-MM-dd";

    public XMLColumnNameDateType() {
        super(null, DATE);
    }

    public XMLColumnNameDateType(String name, String format) {
        super(name, DATE);
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ColumnAttr".equals(reader.getTagName())) {
            format = reader.getAttrAsString("format", format);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ColumnAttr").attr("name", getName()).attr("type", getType()).attr("format", format).end();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && ComparatorUtils.equals(format, ((XMLColumnNameDateType) obj).format);
    }
}
