package com.fr.stable.xml;

/**
 * Stands in for an XMLable that could not be created: it reads nothing and writes nothing.
 */
public class NullXMLable implements XMLable {

    private static final long serialVersionUID = 1L;

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
