/*
 * Pairs an optional Background with an opacity value and stores both as XML. writeXML writes a
 * BackgroundWithAlpha element that holds the background and then an Alpha element. readXML looks
 * at that element's children and fills the two fields back by tag name.
 */
package com.fr.config.predefined;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BackgroundWithAlpha implements XMLable {
    public static final String XML_TAG = "BackgroundWithAlpha";
    /**
     * This is the field's starting value and the fallback when the Alpha element lacks its
     * attribute, so a missing value reads as fully opaque.
     */
    private static final float DEFAULT_ALPHA = 1.0F;
    private Background background;

    private float alpha = DEFAULT_ALPHA;

    public BackgroundWithAlpha() {
    }


    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Background".equals(tag)) {
                this.background = BaseXMLUtils.readBackground(reader);
            } else if ("Alpha".equals(tag)) {
                this.setAlpha(reader.getAttrAsFloat("alpha", DEFAULT_ALPHA));
            }
        }
    }


    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Alpha is written only together with a background. With a null background the element is
        // empty, and a fresh instance read from it keeps alpha at 1.0.
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
            writer.startTAG("Alpha").attr("alpha", this.getAlpha()).end();
        }
        writer.end();
    }


    public Object clone() throws CloneNotSupportedException {
        BackgroundWithAlpha bg = (BackgroundWithAlpha) super.clone();
        bg.alpha = this.alpha;
        if (this.background != null) {
            // The background is deep-copied so the clone can be edited without changing this
            // instance; alpha is a primitive that super.clone has already copied.
            bg.background = (Background) this.background.clone();
        }
        return bg;
    }


    public boolean equals(Object obj) {
        return obj instanceof BackgroundWithAlpha &&
                ComparatorUtils.equals(((BackgroundWithAlpha) obj).background, this.background);
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
