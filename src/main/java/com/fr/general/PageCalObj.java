package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * A value worked out per page, read from the {@code <O>} element inside its {@code <PCOBJ>}.
 */
public class PageCalObj implements XMLReadable {

    private Object object;

    public PageCalObj(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            object = GeneralXMLTools.readObject(reader);
        }
    }
}
