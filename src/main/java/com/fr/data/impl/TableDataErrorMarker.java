package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ErrorMarker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a data set whose class could not be loaded: it gives no row and keeps the
 * element's content, with the class it named, to write them back unchanged.
 */
@ErrorMarker
public class TableDataErrorMarker extends AbstractTableData {

    private static final long serialVersionUID = 1L;
    private static final String ORIGINAL_TAG = "ErrorMarkerAttr";

    private String originalClassName;
    private List<Element> children = new ArrayList<Element>();

    /**
     * Reads the data set element the reader stands on.
     */
    public static TableDataErrorMarker build(XMLableReader reader) {
        TableDataErrorMarker marker = new TableDataErrorMarker();
        marker.originalClassName = reader.getAttrAsString("class", null);
        reader.readXMLObject(marker);
        return marker;
    }

    public String getOriginalClassName() {
        return originalClassName;
    }

    @Override
    public DataModel createDataModel(Calculator calculator) {
        return DataModel.EMPTY_DATAMODEL;
    }

    @Override
    public ParameterProvider[] getParameters(Calculator calculator) {
        return new ParameterProvider[0];
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if (ORIGINAL_TAG.equals(reader.getTagName())) {
            originalClassName = reader.getAttrAsString("class", originalClassName);
        } else {
            children.add(Element.read(reader));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(ORIGINAL_TAG).attr("class", originalClassName).end();
        for (Element child : children) {
            child.write(writer);
        }
    }

    /**
     * An element kept as it was read: tag, attributes, text and children.
     */
    private static final class Element implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        private String tag;
        private Map<String, String> attrs;
        private StringBuilder text = new StringBuilder();
        private final List<Element> children = new ArrayList<Element>();

        static Element read(XMLableReader reader) {
            final Element element = new Element();
            element.tag = reader.getTagName();
            element.attrs = new LinkedHashMap<String, String>(reader.getAttrs());
            reader.readXMLObject(r -> {
                if (r.isChildNode()) {
                    element.children.add(read(r));
                } else if (r.isCharacters()) {
                    element.text.append(r.getContent());
                }
            });
            return element;
        }

        void write(XMLPrintWriter writer) {
            writer.startTAG(tag);
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                writer.attr(attr.getKey(), attr.getValue());
            }
            if (text.length() > 0) {
                writer.textNode(text.toString());
            }
            for (Element child : children) {
                child.write(writer);
            }
            writer.end();
        }
    }
}
