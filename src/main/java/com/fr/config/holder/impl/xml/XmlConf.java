package com.fr.config.holder.impl.xml;

import com.fr.config.ConfigStore;
import com.fr.config.constant.Constant;
import com.fr.config.holder.Conf;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.StringWriter;
import java.lang.reflect.Constructor;

/**
 * A holder of an XML-capable object, stored as its XML text at the path.
 * <p>
 * The text is the object's writeXML output inside {@code <XMLConf class="...">}. Reading makes an
 * instance of that class and, when the wrapper holds exactly one element (an object that writes
 * its own tag), reads that element; otherwise it reads the wrapper itself.
 */
public class XmlConf<T> extends Conf<T> {

    private static final long serialVersionUID = 1L;

    private static final String ROOT = "XMLConf";

    private final T defaultValue;

    public XmlConf(T defaultValue) {
        super(defaultValue);
        this.defaultValue = defaultValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T read(String path) {
        String text = ConfigStore.getValue(path);
        if (text == null) {
            return copy(defaultValue);
        }
        return (T) fromXML(text);
    }

    @Override
    protected void write(String path, T value) {
        ConfigStore.putValue(path, toXML(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T copy(T value) {
        return (T) cloneXML(value);
    }

    /**
     * @return the stored text of the object (the null marker for null)
     */
    static String toXML(Object value) {
        if (value == null) {
            return Constant.NULL_VALUE;
        }
        if (!(value instanceof XMLWriter)) {
            throw new IllegalArgumentException(value.getClass().getName() + " cannot be written as XML");
        }
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out, false);
        writer.startTAG(ROOT).classAttr(value.getClass());
        ((XMLWriter) value).writeXML(writer);
        writer.end();
        writer.flush();
        return out.toString();
    }

    /**
     * @return the object read from its stored text (null for the null marker)
     */
    static Object fromXML(String text) {
        if (text == null || Constant.NULL_VALUE.equals(text)) {
            return null;
        }
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(text);
            Constructor<?> constructor = reader.getAttrAsClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            final Object value = constructor.newInstance();
            if (!(value instanceof XMLReadable)) {
                throw new IllegalStateException(value.getClass().getName() + " cannot be read from XML");
            }
            final int[] children = new int[1];
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader r) {
                    if (r.isChildNode()) {
                        children[0]++;
                    }
                }
            });
            reader = XMLableReader.createXMLableReader(text);
            if (children[0] == 1) {
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode()) {
                            r.readXMLObject((XMLReadable) value);
                        }
                    }
                });
            } else {
                reader.readXMLObject((XMLReadable) value);
            }
            return value;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read stored XML: " + e.getMessage(), e);
        }
    }

    /**
     * @return a clone of an XMLable, else the value itself
     */
    static Object cloneXML(Object value) {
        if (value instanceof XMLable) {
            try {
                return ((XMLable) value).clone();
            } catch (CloneNotSupportedException e) {
                return value;
            }
        }
        return value;
    }
}
