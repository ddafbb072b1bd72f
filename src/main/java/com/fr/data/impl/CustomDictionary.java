package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A dictionary of key and display value pairs listed by hand.
 */
public class CustomDictionary implements Dictionary {

    private static final long serialVersionUID = 1L;

    private List<MV> pairs = new ArrayList<MV>();

    public void addEntry(Object key, Object value) {
        pairs.add(new MV(key, value, pairs.size()));
    }

    @Override
    public String[] dependence(CalculatorProvider calculator) {
        return new String[0];
    }

    @Override
    public Object get(Object key, Calculator calculator) {
        for (MV pair : pairs) {
            if (ComparatorUtils.equals(pair.getModel(), key)) {
                return pair.getView();
            }
        }
        return null;
    }

    @Override
    public Iterator entrys(Calculator calculator) {
        return new ArrayList<MV>(pairs).iterator();
    }

    @Override
    public Iterator entrys(Calculator calculator, int start, int end) {
        int to = Math.min(end, pairs.size());
        return new ArrayList<MV>(pairs.subList(Math.min(Math.max(0, start), to), to)).iterator();
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Entry".equals(reader.getTagName())) {
            final List<Object> values = new ArrayList<Object>();
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "O".equals(r.getTagName())) {
                    values.add(GeneralXMLTools.readObject(r));
                }
            });
            if (values.size() == 2) {
                addEntry(values.get(0), values.get(1));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        for (MV pair : pairs) {
            writer.startTAG("Entry");
            GeneralXMLTools.writeObject(writer, pair.getModel());
            GeneralXMLTools.writeObject(writer, pair.getView());
            writer.end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CustomDictionary clone = (CustomDictionary) super.clone();
        clone.pairs = new ArrayList<MV>(pairs);
        return clone;
    }
}
