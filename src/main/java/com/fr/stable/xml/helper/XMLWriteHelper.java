package com.fr.stable.xml.helper;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * Writes the attribute(s) that name a class; registered through
 * {@link com.fr.stable.xml.XMLConf#registerXMLHelper(XMLWriteHelper)}.
 */
public interface XMLWriteHelper {

    /**
     * @param writer   the writer, inside the open start tag
     * @param clazz    the class to record
     * @param attrName the attribute that holds the class name
     */
    void classAttr(XMLPrintWriter writer, Class<?> clazz, String attrName);
}
