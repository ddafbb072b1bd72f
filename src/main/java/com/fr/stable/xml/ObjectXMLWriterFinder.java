package com.fr.stable.xml;

/**
 * Picks the {@link ObjectXMLWriter} for a value.
 */
public interface ObjectXMLWriterFinder {

    /**
     * @param obj the value, may be null
     * @return the writer for the value
     */
    ObjectXMLWriter as(Object obj);
}
