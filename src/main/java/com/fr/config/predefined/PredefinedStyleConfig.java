/*
 * Keeps named style presets in insertion order and tracks a default name and a compatibility
 * fallback name, reading and writing them as one XML element. Each PredefinedStyle child read from
 * XML is keyed by its name, and a style flagged as default also becomes the default name. A lookup
 * of the default tries that name first, then the compatible name. clone gives the copy its own
 * map, filled with each style's clone() result.
 */
package com.fr.config.predefined;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PredefinedStyleConfig implements XMLable {
    private static final String COMPATIBLE_ATTR = "CompatibleAttr";
    /**
     * LinkedHashMap keeps insertion order, which is the order styles are written out; replacing an
     * existing key keeps that key's original position.
     */
    private Map<String, PredefinedStyle> styleMap;
    /**
     * Holds a style name, not a style; it may match no entry, in which case
     * getDefaultPredefinedStyle falls back.
     */
    private String defaultStyle;
    private String compatibleStyleName;
    public static final String XML_TAG = "PredefinedStylesConfig";

    public PredefinedStyleConfig() {
        super();
        this.styleMap = new LinkedHashMap<String, PredefinedStyle>();
        this.compatibleStyleName = StringUtils.EMPTY;
        this.defaultStyle = StringUtils.EMPTY;
    }

    public String getCompatibleStyleName() {
        return compatibleStyleName;
    }

    public void setCompatibleStyleName(String compatibleStyleName) {
        this.compatibleStyleName = compatibleStyleName;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tmpTagName = reader.getTagName();
            if (COMPATIBLE_ATTR.equals(tmpTagName)) {
                this.compatibleStyleName = reader.getAttrAsString("compatibleStyleName", StringUtils.EMPTY);
            } else if (PredefinedStyle.XML_TAG.equals(tmpTagName)) {
                PredefinedStyle style = new PredefinedStyle();
                reader.readXMLObject(style);
                // If several styles carry isDefault, the last one read sets the name, though the
                // earlier ones keep their true flag; a duplicate name replaces the earlier style
                // under that key.
                if (style.isDefaultStyle()) {
                    this.defaultStyle = style.getStyleName();
                }
                styleMap.put(style.getStyleName(), style);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Written before the styles even when the name is empty, so reading the output back
        // restores it.
        writer.startTAG(COMPATIBLE_ATTR)
                .attr("compatibleStyleName", this.compatibleStyleName)
                .end();
        for (String tmpKey : styleMap.keySet()) {
            PredefinedStyle tmpStyle = styleMap.get(tmpKey);
            if (tmpStyle != null) {
                tmpStyle.writeXML(writer);
            }
        }
        writer.end();
    }

    public int getPredefinedSize() {
        return this.styleMap.size();
    }

    public Iterator<PredefinedStyle> getPredefinedStyleIterator() {
        return styleMap.values().iterator();
    }

    public void add(PredefinedStyle entity) {
        this.styleMap.put(entity.getStyleName(), entity);
    }

    public PredefinedStyle getStyle(String name) {
        return this.styleMap.get(name);
    }

    public void removeStyle(String name) {
        this.styleMap.remove(name);
    }

    public boolean containStyle(String name) {
        return this.styleMap.containsKey(name);
    }

    /**
     * 默认样式不存在时回退到兼容样式
     */
    public PredefinedStyle getDefaultPredefinedStyle() {
        PredefinedStyle predefinedStyle = styleMap.get(this.defaultStyle);
        // With neither name present in the map, for example both empty and no style named empty,
        // the result is null, so callers must handle null.
        if (predefinedStyle == null) {
            predefinedStyle = styleMap.get(this.compatibleStyleName);
        }
        return predefinedStyle;
    }

    public void setDefaultPredefinedStyle(String styleName) {
        PredefinedStyle defaultStyle = styleMap.get(styleName);
        // An unknown name is ignored and the current default kept.
        if (defaultStyle == null) {
            return;
        }
        // Clears the old flag before setting the new one; if styleName is already the default, the
        // same object is cleared and then set back to true.
        PredefinedStyle oldDefaultStyle = styleMap.get(this.defaultStyle);
        if (oldDefaultStyle != null) {
            oldDefaultStyle.setDefaultStyle(false);
        }
        defaultStyle.setDefaultStyle(true);
        this.defaultStyle = styleName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PredefinedStyleConfig cloned = (PredefinedStyleConfig) super.clone();
        Map<String, PredefinedStyle> clonedMap = new LinkedHashMap<String, PredefinedStyle>();
        for (Map.Entry<String, PredefinedStyle> entry : styleMap.entrySet()) {
            PredefinedStyle style = entry.getValue();
            // Null values stay null; the two String fields need no copy because strings are
            // immutable.
            clonedMap.put(entry.getKey(), style == null ? null : (PredefinedStyle) style.clone());
        }
        cloned.styleMap = clonedMap;
        return cloned;
    }

}
