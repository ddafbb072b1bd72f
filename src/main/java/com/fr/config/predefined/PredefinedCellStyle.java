/*
 * Gives a cell Style a name and marks whether it is built in and whether it is the default style.
 * Its own XML methods do nothing; PredefinedCellStyleConfig writes and reads the name, both flags
 * and the style on its behalf.
 */
package com.fr.config.predefined;

import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class PredefinedCellStyle implements XMLable {

    /**
     * Set only through a constructor; there is no setter, so it keeps the value given at
     * construction.
     */
    private boolean isBuiltIn;
    //这个样式是否是默认样式
    private boolean isDefaultStyle;
    private String name;
    private Style style;

    public boolean isDefaultStyle() {
        return isDefaultStyle;
    }

    public void setDefaultStyle(boolean isDefaultStyle) {
        this.isDefaultStyle = isDefaultStyle;
    }

    public boolean isBuiltIn() {
        return isBuiltIn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * 构造函数
     */
    public PredefinedCellStyle() {
        this("", null);//默认新建一个名称为空的单元格样式，而不是null
    }

    /**
     * Shorthand for a style that is neither built in nor the default.
     */
    public PredefinedCellStyle(String name, Style style) {
        this(name, style, false);
    }

    public PredefinedCellStyle(String name, Style style, boolean isBuiltIn) {
        this(name, style, isBuiltIn, false);
    }

    /**
     * @param isDefaultStyle 是否是默认样式
     */
    public PredefinedCellStyle(String name, Style style, boolean isBuiltIn, boolean isDefaultStyle) {
        this.name = name;
        this.style = style;
        this.isBuiltIn = isBuiltIn;
        this.isDefaultStyle = isDefaultStyle;
    }

    /**
     * Clones this object.
     */
    public Object clone() throws CloneNotSupportedException {
        PredefinedCellStyle cs = (PredefinedCellStyle) super.clone();
        // The Style is deep-copied so the clone's style can change on its own. The name string is
        // immutable and the flags are primitives, so super.clone already covers them.
        cs.style = this.style == null ? null : (Style) this.style.clone();
        return cs;
    }

    @Override
    public void readXML(XMLableReader reader) {
        //do nothing
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        //do nothing
    }
}
