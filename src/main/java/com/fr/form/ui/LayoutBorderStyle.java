package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.act.BorderPacker;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The border of a layout or a widget: a line (type, width, style, colour, corner radius, alpha)
 * or an image. Written as {@code <Border ...>}, with the image as a {@code Background} child.
 */
public class LayoutBorderStyle implements BorderPacker {

    public static final String XML_TAG = "Border";
    private static final float DEFAULT_ALPHA = 1.0F;

    private int type;
    private int border;
    private int borderStyle;
    private Color color = Color.BLACK;
    private int borderRadius;
    private float alpha = DEFAULT_ALPHA;
    private Background borderImage;
    private float borderImageOpacity = DEFAULT_ALPHA;

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public int getBorderRadius() {
        return borderRadius;
    }

    @Override
    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getBorder() {
        return border;
    }

    @Override
    public void setBorder(int border) {
        this.border = border;
    }

    @Override
    public int getBorderStyle() {
        return borderStyle;
    }

    @Override
    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    @Override
    public void setBorderImage(Background image) {
        this.borderImage = image;
    }

    @Override
    public Background getBorderImage() {
        return borderImage;
    }

    @Override
    public void setBorderImageOpacity(float opacity) {
        this.borderImageOpacity = opacity;
    }

    @Override
    public float getBorderImageOpacity() {
        return borderImageOpacity;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            type = reader.getAttrAsInt("type", 0);
            border = reader.getAttrAsInt("border", 0);
            borderStyle = reader.getAttrAsInt("borderStyle", 0);
            color = reader.getAttrAsColor("color", Color.BLACK);
            borderRadius = reader.getAttrAsInt("borderRadius", 0);
            alpha = reader.getAttrAsFloat("alpha", DEFAULT_ALPHA);
            borderImageOpacity = reader.getAttrAsFloat("borderImageOpacity", DEFAULT_ALPHA);
        } else if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            borderImage = BaseXMLUtils.readBackground(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("type", type)
                .attr("border", border)
                .attr("borderStyle", borderStyle)
                .attr("color", color == null ? Color.BLACK.getRGB() : color.getRGB())
                .attr("borderRadius", borderRadius)
                .attr("alpha", alpha)
                .attr("borderImageOpacity", borderImageOpacity);
        BaseXMLUtils.writeBackground(writer, borderImage);
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        LayoutBorderStyle style = (LayoutBorderStyle) super.clone();
        if (borderImage != null) {
            style.borderImage = (Background) borderImage.clone();
        }
        return style;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LayoutBorderStyle)) {
            return false;
        }
        LayoutBorderStyle s = (LayoutBorderStyle) obj;
        return type == s.type && border == s.border && borderStyle == s.borderStyle
                && ComparatorUtils.equals(color, s.color) && borderRadius == s.borderRadius
                && alpha == s.alpha && ComparatorUtils.equals(borderImage, s.borderImage)
                && borderImageOpacity == s.borderImageOpacity;
    }

    @Override
    public int hashCode() {
        return (type * 31 + border) * 31 + borderStyle;
    }
}
