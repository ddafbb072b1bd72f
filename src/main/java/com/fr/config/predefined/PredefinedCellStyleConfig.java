/*
 * Keeps named PredefinedCellStyle entries in insertion order and records which name is the
 * default. readXML empties the map when the enclosing element's attributes are read, then turns
 * each SAttr child into an entry by reading its Style child. writeXML writes the same layout under
 * a Styles element. addStyle and createWithMap add entries from code instead of XML.
 */
package com.fr.config.predefined;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PredefinedCellStyleConfig implements XMLable {

    /**
     * Keyed by style name. A duplicate name replaces the earlier entry but keeps that entry's
     * position, as LinkedHashMap does when a key is re-inserted.
     */
    private Map<String, PredefinedCellStyle> styleMap = new LinkedHashMap<>();
    private String defaultCellStyleName = "";

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()){
            // Clearing on the attribute event drops entries from an earlier read before the SAttr
            // children add new ones.
            styleMap.clear();
        }
        if (reader.isChildNode() && "SAttr".equals(reader.getTagName())) {
            String styleName = "";
            String name = reader.getAttrAsString("name", null);
            if (null != name) {
                styleName = name;
            }
            boolean isBuiltIn = reader.getAttrAsBoolean("isBuiltIn", false);
            boolean isDefault = reader.getAttrAsBoolean("isDefault", false);

            // A later SAttr with isDefault set overwrites the name recorded here, so the last
            // default read wins.
            if (isDefault) {
                defaultCellStyleName = styleName;
            }

            // The style name is passed into the nested reader as the XMLObject's payload and read
            // back through getObject.
            reader.readXMLObject(new XMLObject(styleName) {
                @Override
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                        String styleNameAttr = reader.getAttrAsString("style_name", null);
                        if (null != styleNameAttr) {
                            //带style_name的配置直接跳过
                            return;
                        }
                        Style s = BaseXMLUtils.readFullStyle(reader);
                        PredefinedCellStyle cellStyle = new PredefinedCellStyle((String) getObject(), s, isBuiltIn, isDefault);
                        styleMap.put(cellStyle.getName(), cellStyle);
                    }

                }
            });
        }

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Styles");
        for (String name : styleMap.keySet()) {
            PredefinedCellStyle cellStyle = styleMap.get(name);
            if (cellStyle != null) {
                writer.startTAG("SAttr")
                        .attr("name", name)
                        .attr("isDefault", cellStyle.isDefaultStyle())
                        .attr("isBuiltIn", cellStyle.isBuiltIn());
                BaseXMLUtils.writeStyle(writer, cellStyle.getStyle());
                writer.end();
            }
        }

        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PredefinedCellStyleConfig psc = (PredefinedCellStyleConfig) super.clone();
        // The map itself is new, so adding or removing entries on the copy leaves this map alone,
        // but both maps share the same PredefinedCellStyle objects.
        psc.styleMap = new LinkedHashMap<>(styleMap);
        return psc;
    }


    public String getDefaultStyleName() {
        return defaultCellStyleName;
    }

    public Iterator getStyleNameIterator() {
        return this.styleMap.keySet().iterator();
    }

    public void addStyle(PredefinedCellStyle style) {
        if (style.isDefaultStyle()) {
            defaultCellStyleName = style.getName();
        }
        styleMap.put(style.getName(), style);
    }

    public Map<String, PredefinedCellStyle> getAllStyles() {
        return styleMap;
    }

    public PredefinedCellStyle getStyle(String styleNm) {
        return styleMap.get(styleNm);
    }

    public void createWithMap(Map stylemap) {
        try {
            for (Iterator i = stylemap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                // Entries built here are neither built in nor default. An existing name is
                // overwritten, and defaultCellStyleName is left unchanged.
                PredefinedCellStyle ps = new PredefinedCellStyle((String) entry.getKey(), (Style) entry.getValue());
                // Cloning the wrapper also clones its Style, so later changes to the caller's
                // Style objects do not reach this map.
                styleMap.put((String) entry.getKey(), (PredefinedCellStyle) ps.clone());
            }
        } catch (CloneNotSupportedException e) {
            // A clone failure ends the loop, so entries after the failing one are not added.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
