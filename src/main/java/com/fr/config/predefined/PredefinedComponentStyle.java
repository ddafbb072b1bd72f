/*
 * Holds a component's margins (top, left, bottom, right) and its border style, and round-trips
 * them through XML. writeXML emits a PredefinedComponentStyle element that holds the border's own
 * output followed by a Margin element. readXML is called per child node: it rebuilds the border
 * from a Border child and the four margins from a Margin child.
 */
package com.fr.config.predefined;

import com.fr.form.ui.LayoutBorderStyle;
import com.fr.general.act.BorderPacker;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class PredefinedComponentStyle implements XMLable {
    /**
     * Margins start at 0 and are set to 0 for any attribute missing from a Margin element on read.
     */
    private int top;
    private int left;
    private int bottom;
    private int right;
    /**
     * Set by the constructor; only setBorderStyle can make it null, and writeXML then skips the
     * border.
     */
    private BorderPacker borderStyle;
    public static final String XML_TAG = "PredefinedComponentStyle";
    
    public PredefinedComponentStyle() {
        super();
        borderStyle = new LayoutBorderStyle();
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public BorderPacker getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(BorderPacker borderStyle) {
        this.borderStyle = borderStyle;
    }
    
    @Override
    public void readXML(XMLableReader reader) {
        if(reader.isChildNode()) {
            String tmpTagName = reader.getTagName();
            if("Border".equals(tmpTagName)) {
                // A fresh border is made for each Border child, so nothing carries over from the
                // constructor's default or an earlier read.
                borderStyle = new LayoutBorderStyle();
                reader.readXMLObject(borderStyle);
            } else if("Margin".equals(tmpTagName)) {
                this.top = reader.getAttrAsInt("top", 0);
                this.left = reader.getAttrAsInt("left", 0);
                this.bottom = reader.getAttrAsInt("bottom", 0);
                this.right = reader.getAttrAsInt("right", 0);
            }
        }
    }
    
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if(borderStyle != null) {
            borderStyle.writeXML(writer);
        }
        writer.startTAG("Margin")
                .attr("top", top)
                .attr("left", left)
                .attr("bottom", bottom)
                .attr("right", right)
                .end();
        writer.end();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        PredefinedComponentStyle componentStyle = (PredefinedComponentStyle)super.clone();
        // Object.clone copies only the border reference, so it is replaced with the border's own
        // clone() result; the int margins need no extra step.
        componentStyle.borderStyle = (BorderPacker)this.borderStyle.clone();
        return componentStyle;
    }
}
