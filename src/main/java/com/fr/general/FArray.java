package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayProvider;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * The array value of formulas: an ordered, growable list of values (numbers, texts, dates,
 * nested arrays, ...), 0-based.
 * <p>
 * In XML each element is one "O" child written by GeneralXMLTools.writeObject and read by
 * GeneralXMLTools.readObject; a null element is written as, and read back as,
 * {@link Primitive#NULL}.
 */
public class FArray<T> implements ArrayProvider, XMLable, Iterable<T> {

    private static final long serialVersionUID = 3263514474233186713L;

    private static final String OBJECT_TAG = "O";

    private ArrayList<T> list;

    public FArray() {
        list = new ArrayList<T>();
    }

    /**
     * An array of the given values; null gives an empty array.
     */
    public FArray(T[] values) {
        list = values == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(values));
    }

    /**
     * An array of the values of a collection, in its order; null gives an empty array.
     */
    public FArray(Collection<? extends T> values) {
        list = values == null ? new ArrayList<T>() : new ArrayList<T>(values);
    }

    public void add(T value) {
        list.add(value);
    }

    @Override
    public int length() {
        return list.size();
    }

    /**
     * @throws IndexOutOfBoundsException if index is not in 0..length()-1
     */
    @Override
    public T elementAt(int index) {
        return list.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && OBJECT_TAG.equals(reader.getTagName())) {
            list.add((T) GeneralXMLTools.readObject(reader));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        for (T value : list) {
            GeneralXMLTools.writeObject(writer, value == null ? Primitive.NULL : value, OBJECT_TAG);
        }
    }

    /**
     * A copy with its own list; the elements themselves are shared.
     */
    @Override
    @SuppressWarnings("unchecked")
    public FArray<T> clone() throws CloneNotSupportedException {
        FArray<T> cloned = (FArray<T>) super.clone();
        cloned.list = new ArrayList<T>(list);
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FArray && list.equals(((FArray) obj).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    /**
     * The elements' texts joined by commas, e.g. "1,2,a"; a null element is "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
