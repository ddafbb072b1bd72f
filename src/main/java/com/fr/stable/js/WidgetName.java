package com.fr.stable.js;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The name of a widget used as a value, written as {@code <WidgetName name="..."/>}.
 */
public class WidgetName implements XMLable {

    private static final long serialVersionUID = -2817451297263546843L;

    private String name;

    public WidgetName() {
    }

    public WidgetName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "WidgetName".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WidgetName").attr("name", name).end();
    }

    @Override
    public WidgetName clone() throws CloneNotSupportedException {
        return (WidgetName) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WidgetName && ComparatorUtils.equals(name, ((WidgetName) obj).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
