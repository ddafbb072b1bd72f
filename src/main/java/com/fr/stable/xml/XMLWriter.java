package com.fr.stable.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLWriter {

    /**
     * Writes this object to the writer.
     *
     * @param writer the writer
     */
    void writeXML(XMLPrintWriter writer);
}
