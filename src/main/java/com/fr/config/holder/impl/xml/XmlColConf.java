package com.fr.config.holder.impl.xml;

import com.fr.config.ConfigStore;
import com.fr.config.holder.impl.ColConf;

import java.util.Collection;

/**
 * A holder of a collection of XML-capable objects, each stored at "path.index" as its XML text
 * (see {@link XmlConf}).
 */
public class XmlColConf<T extends Collection> extends ColConf<T> {

    private static final long serialVersionUID = 1L;

    public XmlColConf(T defaultValue, Class<?> type) {
        super(defaultValue, type);
    }

    @Override
    protected Object readItem(String id) {
        return XmlConf.fromXML(ConfigStore.getValue(id));
    }

    @Override
    protected void writeItem(String id, Object item) {
        ConfigStore.putValue(id, XmlConf.toXML(item));
    }

    @Override
    protected Object copyItem(Object item) {
        return XmlConf.cloneXML(item);
    }
}
