package com.fr.stable.xml;

/**
 * An {@link ObjectXMLWriter} for a value that writes itself.
 */
public abstract class XML extends ObjectXMLWriter {

    protected XMLWriter xml;

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (xml != null) {
            xml.writeXML(writer);
        }
    }
}
