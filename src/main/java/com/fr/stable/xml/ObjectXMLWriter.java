package com.fr.stable.xml;

/**
 * Writes one value as the content of an element. {@link #type()} and {@link #className()} give
 * the "t" and "class" attributes of that element; null or blank means the attribute is left out.
 */
public abstract class ObjectXMLWriter implements XMLWriter {

    /**
     * @return the type tag of the value, or null
     */
    public String type() {
        return null;
    }

    /**
     * @return the class name to record, or null
     */
    public String className() {
        return null;
    }

    /**
     * Writes the value; the default writes nothing.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
    }
}
