package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.config.holder.impl.xml.XmlConf;

import java.util.Collection;

/**
 * Makes holders of objects that are stored as their XML.
 */
public class XmlHolders {

    /**
     * A holder of an XML-capable object.
     */
    public static <T> Conf<T> obj(T defaultValue, Class<T> type) {
        return new XmlConf<T>(defaultValue);
    }

    /**
     * A holder of a collection of XML-capable objects.
     */
    public static <T> XmlColConf<Collection<T>> collection(Collection<T> defaultValue, Class<T> type) {
        return new XmlColConf<Collection<T>>(defaultValue, type);
    }
}
