package com.fr.stable.xml.helper;

import com.fr.stable.xml.XMLableReader;

/**
 * Loads the class named in an element while reading; registered through
 * {@link com.fr.stable.xml.XMLConf#registerXMLHelper(XMLReadHelper)}.
 */
public interface XMLReadHelper {

    /**
     * @param reader    the reader, on the element that names the class
     * @param className the class name
     * @return the class
     * @throws ClassNotFoundException if the class cannot be loaded
     */
    Class<?> getAttrAsClass(XMLableReader reader, String className) throws ClassNotFoundException;
}
