/*
 * Holds a color palette with XML round-tripping: an integer style code, a display name, a
 * custom-fill flag and an ordered list of colors. writeXML writes an attr element for the three
 * scalar fields and, when colors exist, a colorList element with one color child per entry.
 * readXML restores the scalars from attr and appends each color child to the list. clone and
 * equals both cover all four fields.
 */
package com.fr.config.predefined;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ColorFillStyle implements XMLable {
    public static final String XML_TAG = "ColorFillStyle";
    private static final int COLOR_DEFAULT = 0;

    private int colorStyle = COLOR_DEFAULT;
    /**
     * Order matters here: equals compares the lists element by element, and the XML writes and
     * reads colors in list order.
     */
    private List<Color> colorList = new ArrayList<Color>();
    private String fillStyleName = "";
    private boolean customFillStyle = false; // 是否是用户自定义填充

    public ColorFillStyle() {
    }

    public int getColorStyle() {
        return colorStyle;
    }

    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
    }

    public List<Color> getColorList() {
        return colorList;
    }

    public void setColorList(List<Color> colorList) {
        this.colorList = colorList;
    }

    public String getFillStyleName() {
        return fillStyleName;
    }

    public void setFillStyleName(String fillStyleName) {
        this.fillStyleName = fillStyleName;
    }

    public boolean isCustomFillStyle() {
        return customFillStyle;
    }

    public void setCustomFillStyle(boolean customFillStyle) {
        this.customFillStyle = customFillStyle;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // A missing attribute resets its field to the default; for example, colorStyle becomes
            // 0 and fillStyleName becomes the empty string.
            if (tagName.equals("attr")) {
                this.setColorStyle(reader.getAttrAsInt("colorStyle", COLOR_DEFAULT));
                this.setFillStyleName(reader.getAttrAsString("fillStyleName", ""));
                this.setCustomFillStyle(reader.getAttrAsBoolean("customFillStyle", false));
            } else if (ComparatorUtils.equals("colorList", tagName)) {
                // Colors are appended to the existing list rather than replacing it, so the list
                // read back matches the written order when the instance starts with an empty list.
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals(reader.getTagName(), "color")) {
                            // A color element without colorValue comes back as white. writeXML
                            // produces such an element for a null entry.
                            Color color = reader.getAttrAsColor("colorValue", Color.white);
                            colorList.add(color);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        writer.startTAG("attr").attr("colorStyle", this.getColorStyle())
                .attr("fillStyleName", this.getFillStyleName())
                .attr("customFillStyle", this.isCustomFillStyle())
                .end();

        // An empty list writes no colorList element at all, so reading the output leaves the
        // reader's list as it was.
        if (!this.getColorList().isEmpty()) {
            writer.startTAG("colorList");
            for (Color color : this.getColorList()) {
                writer.startTAG("color");
                if (color != null) {
                    // getRGB packs alpha, red, green and blue into one int. For example, opaque
                    // red is 0xFFFF0000, which is written as -65536.
                    writer.attr("colorValue", color.getRGB());
                }
                writer.end();
            }
            writer.end();
        }

        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ColorFillStyle style = (ColorFillStyle) super.clone();

        style.colorStyle = this.colorStyle;
        style.customFillStyle = this.customFillStyle;
        style.fillStyleName = this.fillStyleName;
        // A new list is built so that adding or removing colors on the copy leaves this list
        // alone. The Color objects are immutable, so sharing them is enough.
        style.colorList = new ArrayList<Color>();
        for (Color color : this.colorList) {
            style.colorList.add(color);
        }

        return style;
    }

    public boolean equals(Object obj) {
        return obj instanceof ColorFillStyle
                && ComparatorUtils.equals(colorList, ((ColorFillStyle) obj).colorList)
                && ComparatorUtils.equals(fillStyleName, ((ColorFillStyle) obj).fillStyleName)
                && colorStyle == ((ColorFillStyle) obj).colorStyle
                && customFillStyle == ((ColorFillStyle) obj).customFillStyle;
    }

}
