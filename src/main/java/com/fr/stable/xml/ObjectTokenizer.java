package com.fr.stable.xml;

/**
 * Turns the element the reader stands on back into a value, by the type tag an
 * {@link ObjectXMLWriter} wrote.
 */
public interface ObjectTokenizer {

    /**
     * @param reader           the reader, on the value's element
     * @param isTransferFormat whether a string starting with "=" becomes a formula
     * @param tagName          the type tag ("t" attribute)
     * @param classLoaderLocal a class loader holder, may be null
     * @return the value, or null for an unknown tag
     */
    Object tokenizerObject(XMLableReader reader, boolean isTransferFormat, String tagName, ThreadLocal classLoaderLocal);
}
