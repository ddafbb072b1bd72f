package com.fr.stable.xml;

/**
 * An object that fills itself from XML. {@link XMLableReader#readXMLObject} calls {@link #readXML}
 * once for the element itself ({@link XMLableReader#isAttr()}) and once for each child element
 * ({@link XMLableReader#isChildNode()}) and each non-blank text run
 * ({@link XMLableReader#isCharacters()}).
 */
public interface XMLReadable {

    /**
     * Reads the node the reader stands on.
     *
     * @param reader the reader
     */
    void readXML(XMLableReader reader);
}
