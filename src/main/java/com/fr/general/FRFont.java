package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

/**
 * A font of the report model: a Java font (name, style, size in points) with a colour and the
 * text effects that Java fonts do not keep (underline style, strikethrough, shadow, superscript,
 * subscript). It is a value object: two fonts with the same values are equal.
 */
public class FRFont extends Font implements Cloneable {

    public static final String DEFAULT_FONTNAME = "SimSun";
    public static final int DEFAULT_FONTSIZE = 9;

    /** No underline. */
    public static final int UNDERLINE_NONE = 0;

    private static final int RESOLUTION = 72;

    private final Color foreground;
    private final int underline;
    private final boolean strikethrough;
    private final boolean shadow;
    private final boolean superscript;
    private final boolean subscript;

    private FRFont(String name, int style, float size, Color foreground, int underline, boolean strikethrough,
                   boolean shadow, boolean superscript, boolean subscript) {
        super(name, style, Math.round(size));
        // The float size is kept, so 10.5pt stays 10.5pt.
        this.pointSize = size;
        this.foreground = foreground == null ? Color.BLACK : foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
        this.superscript = superscript;
        this.subscript = subscript;
    }

    /**
     * The default font: plain {@link #DEFAULT_FONTNAME} of 9pt, black.
     */
    public static FRFont getInstance() {
        return getInstance(DEFAULT_FONTNAME, Font.PLAIN, DEFAULT_FONTSIZE);
    }

    public static FRFont getInstance(String name, int style, float size) {
        return getInstance(name, style, size, Color.BLACK, UNDERLINE_NONE, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        return new FRFont(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isSubscript() {
        return subscript;
    }

    /**
     * The font to draw with at a resolution in dots per inch: the size in points becomes
     * size * resolution / 72 pixels (72 keeps it). Underline and strikethrough are applied as
     * text attributes.
     */
    public Font applyResolutionNP(int resolution) {
        float size = resolution <= 0 ? getSize2D() : getSize2D() * resolution / RESOLUTION;
        Font font = new Font(getName(), getStyle(), getSize()).deriveFont(size);
        Map<TextAttribute, Object> attributes = new java.util.HashMap<TextAttribute, Object>();
        if (underline != UNDERLINE_NONE) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }
        if (strikethrough) {
            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }
        return attributes.isEmpty() ? font : font.deriveFont(attributes);
    }

    /**
     * The font for the web page: name, style, size, colour as "rgb(r,g,b)" and the effects.
     */
    public JSONObject toJSONObject() throws JSONException {
        return JSONObject.create()
                .put("fontName", getName())
                .put("style", getStyle())
                .put("size", getSize2D())
                .put("foreground", "rgb(" + foreground.getRed() + "," + foreground.getGreen() + "," + foreground.getBlue() + ")")
                .put("underline", underline)
                .put("strikethrough", strikethrough)
                .put("shadow", shadow)
                .put("superscript", superscript)
                .put("subscript", subscript);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FRFont)) {
            return false;
        }
        FRFont font = (FRFont) obj;
        return ComparatorUtils.equals(getName(), font.getName())
                && getStyle() == font.getStyle()
                && getSize2D() == font.getSize2D()
                && ComparatorUtils.equals(foreground, font.foreground)
                && underline == font.underline
                && strikethrough == font.strikethrough
                && shadow == font.shadow
                && superscript == font.superscript
                && subscript == font.subscript;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + foreground.hashCode();
    }

    @Override
    public String toString() {
        return "FRFont[name=" + getName() + ",style=" + getStyle() + ",size=" + getSize2D()
                + ",foreground=" + foreground + "]";
    }
}
