package com.fr.stable.xml;

import com.fr.stable.xml.helper.XMLReadHelper;
import com.fr.stable.xml.helper.XMLWriteHelper;

/**
 * Global settings of XML reading and writing: how class names are resolved and written, and the
 * version of the XML produced. Until helpers are registered, classes are loaded from the context
 * class loader and written by plain name.
 */
public final class XMLConf {

    private static final XMLReadHelper DEFAULT_READ_HELPER = new XMLReadHelper() {
        @Override
        public Class<?> getAttrAsClass(XMLableReader reader, String className) throws ClassNotFoundException {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                try {
                    return Class.forName(className, true, loader);
                } catch (ClassNotFoundException ignore) {
                    // fall back to the loader of this library below
                }
            }
            return Class.forName(className);
        }
    };

    private static final XMLWriteHelper DEFAULT_WRITE_HELPER = new XMLWriteHelper() {
        @Override
        public void classAttr(XMLPrintWriter writer, Class<?> clazz, String attrName) {
            writer.attr(attrName, clazz.getName());
        }
    };

    private static volatile XMLReadHelper readHelper = DEFAULT_READ_HELPER;
    private static volatile XMLWriteHelper writeHelper = DEFAULT_WRITE_HELPER;
    private static volatile String xmlVersion;

    private XMLConf() {
    }

    /**
     * Sets how class attributes are resolved; null restores the default.
     */
    public static void registerXMLHelper(XMLReadHelper helper) {
        readHelper = helper == null ? DEFAULT_READ_HELPER : helper;
    }

    /**
     * Sets how class attributes are written; null restores the default.
     */
    public static void registerXMLHelper(XMLWriteHelper helper) {
        writeHelper = helper == null ? DEFAULT_WRITE_HELPER : helper;
    }

    /**
     * Records the version of the XML this program writes.
     */
    public static void registerXMLVersion(String version) {
        xmlVersion = version;
    }

    /**
     * @return the registered XML version, or null
     */
    public static String getXMLVersion() {
        return xmlVersion;
    }

    static XMLReadHelper getReadHelper() {
        return readHelper;
    }

    static XMLWriteHelper getWriteHelper() {
        return writeHelper;
    }
}
