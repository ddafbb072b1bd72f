/*
 * Wraps an optional ColorFillStyle so it can be stored under its own PredefinedColorStyle element
 * and cloned deeply. writeXML nests the fill style's own ColorFillStyle element inside, and
 * readXML looks for that tag to rebuild it.
 */
package com.fr.config.predefined;

import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class PredefinedColorStyle implements XMLable {
    public static final String XML_TAG = "PredefinedColorStyle";

    /**
     * Null until set or read; a null value writes an empty PredefinedColorStyle element.
     */
    private ColorFillStyle colorFillStyle;

    public ColorFillStyle getColorFillStyle() {
        return colorFillStyle;
    }

    public void setColorFillStyle(ColorFillStyle colorFillStyle) {
        this.colorFillStyle = colorFillStyle;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (ColorFillStyle.XML_TAG.equals(tag)) {
                reader.readXMLObject(new XMLObject() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        // A fresh ColorFillStyle is created so that the colors its readXML appends
                        // do not pile onto a list left from an earlier read.
                        colorFillStyle = new ColorFillStyle();
                        reader.readXMLObject(colorFillStyle);
                    }
                });
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PredefinedColorStyle");
        if (this.getColorFillStyle() != null) {
            this.getColorFillStyle().writeXML(writer);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PredefinedColorStyle style = (PredefinedColorStyle) super.clone();
        if (this.colorFillStyle != null) {
            // Cloning the fill style gives the copy its own color list, so changing one list does
            // not alter the other.
            style.setColorFillStyle((ColorFillStyle) this.colorFillStyle.clone());
        }
        return style;
    }

}
